package com.dji.tools.droplet.widget;

class XCoordsDialog$2 implements Runnable {

    XCoordsDialog dialog;

    XCoordsDialog$2() {
    }

    /**
     * Acts as if the complete button were clicked, using the dialog's stored completeListener.
     */
    public void run() {
        this.dialog.completeListener.onClick(this.dialog.completeButton);
    }
}
