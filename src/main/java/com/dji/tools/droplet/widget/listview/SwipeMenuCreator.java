package com.dji.tools.droplet.widget.listview;

/**
 * Fills the menu of a list row with its items; called once for each row view the list builds.
 */
public interface SwipeMenuCreator {

    /**
     * The creator gets no position. A recycled row keeps the menu it was built with.
     */
    void create(SwipeMenu menu);
}
