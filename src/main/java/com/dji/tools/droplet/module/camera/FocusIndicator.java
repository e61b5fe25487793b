/*
 * Operations that draw the touch-focus indicator in each focus state.
 */
package com.dji.tools.droplet.module.camera;

public interface FocusIndicator {
    void clearFocus();
    void showStart();
    void showSuccess(boolean timeOut);
    void showFail(boolean timeOut);
}
