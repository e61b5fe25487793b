package com.dji.tools.droplet.widget.listview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one list row, in the order they were added (left to right).
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public SwipeMenuItem getMenuItem(int index) {
        // The index is the same one handed to the click listener for a button.
        return items.get(index);
    }

    List<SwipeMenuItem> getMenuItems() {
        // Returns the live list, not a copy. SwipeRow reads it both to build the buttons and to
        // sum the width.
        return items;
    }
}
