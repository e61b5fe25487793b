/*
 * Wraps the app's adapter so every row is a SwipeRow holding the app's view plus a button strip
 * built by the menu creator once for each new row. Touch handling shares downX, downY, touchedRow,
 * startScroll and swiping across events. ACTION_DOWN records the press and closes any other open
 * row. A mostly horizontal move past touch slop starts a swipe that scrolls the row, and UP or
 * CANCEL then snaps it open or shut. At most one row is tracked as open, in openRow.
 */
package com.dji.tools.droplet.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;
import android.database.DataSetObserver;

/**
 * A list whose rows slide left to show the buttons its {@link SwipeMenuCreator} made. Each row is
 * the adapter's view with the menu laid out just right of it; a left drag past half the menu width
 * leaves the menu open. A tap on a button calls the {@link OnMenuItemClickListener} with the row
 * position, the row's menu and the button index, and closes the row unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Distance in pixels the finger must travel before a move can count as a swipe; taken from the
     * device's ViewConfiguration.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Row scroll at the moment of the press, so a drag on an already open row continues from its
     * open offset instead of jumping back to zero.
     */
    private int startScroll;
    private SwipeRow touchedRow;
    /**
     * The row left open by the last swipe, or null; cleared by closeRow and by setAdapter.
     */
    private SwipeRow openRow;
    /**
     * True from the first horizontal move until UP or CANCEL; while it is set, moves scroll the
     * row and not the list.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter are dropped, so the open-row reference is forgotten rather than
        // closed; a null adapter is passed on unwrapped.
        openRow = null;
        super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The list sees DOWN here before any child does, so the press is recorded even when a
        // child of the row takes the touch. Once a move looks horizontal, returning true takes the
        // rest of the gesture from the child and routes it to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // May repeat the recording already done in the intercept path for the same press;
                // the fields come out the same.
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalDrag(ev)) {
                    swiping = true;
                    // The list forgets the press so no row click or scroll follows this drag.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // A leftward drag raises x. With startScroll 0 and downX 300, a finger at 220
                    // gives x 80. The clamp keeps x between 0 (closed) and the menu width (fully
                    // open), so with a 160 px menu an x of 200 becomes 160.
                    int x = startScroll + (int) (downX - ev.getX());
                    touchedRow.scrollTo(Math.max(0, Math.min(x, touchedRow.getMenuWidth())), 0);
                    // Returning true skips super, so the list itself does not scroll during the
                    // swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Snaps to the nearer end: with a 160 px menu, a release at scroll 81 opens
                    // fully and one at 80 closes.
                    if (touchedRow.getScrollX() > touchedRow.getMenuWidth() / 2) {
                        touchedRow.scrollTo(touchedRow.getMenuWidth(), 0);
                        openRow = touchedRow;
                    } else {
                        closeRow(touchedRow);
                    }
                    // The release is consumed so the list does not also treat it as a click on the
                    // row.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into the child index getChildAt needs. Header or footer views are not SwipeRows and
        // leave touchedRow null.
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        // Pressing anywhere else, including empty list space, closes the open row; pressing the
        // open row itself keeps it open so it can be dragged shut.
        if (openRow != null && openRow != touchedRow) {
            closeRow(openRow);
        }
        startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Rows with no menu items never swipe. The move must pass the slop and be wider than tall,
        // so a move 20 px across and 30 px down stays a list scroll.
        return touchedRow != null && touchedRow.getMenuWidth() > 0
                && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void closeRow(SwipeRow row) {
        row.scrollTo(0, 0);
        // Forgets the row only if it is the open one; closing any other row leaves openRow alone.
        if (openRow == row) {
            openRow = null;
        }
    }

    /** A row: the adapter's view at the list's width, the menu buttons laid out to its right. */
    private class SwipeRow extends ViewGroup implements View.OnClickListener {
        private final SwipeMenu menu;
        private final LinearLayout menuView;
        private View content;
        /**
         * Adapter position of the current content, refreshed on every rebind so button clicks
         * report the item now shown.
         */
        private int position;

        SwipeRow(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItem(i);
                ImageView itemView = new ImageView(context);
                itemView.setId(item.getId());
                // The tag holds the item's index, which onClick hands to the listener.
                itemView.setTag(i);
                itemView.setBackground(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setOnClickListener(this);
                // Each button gets its item's width and the full row height.
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        void setContent(View view, int position) {
            this.position = position;
            // When the adapter returns the view it was given, nothing is re-added. A different
            // view replaces the old one at index 0, ahead of the menu strip.
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
        }

        int getMenuWidth() {
            // Summed on every call. The same figure is the scroll limit and the strip's measured
            // width, so the two stay equal.
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        @Override
        public void onClick(View v) {
            // With no listener, or a listener that returns false, the row closes after the click.
            boolean keepOpen = menuItemClickListener != null
                    && menuItemClickListener.onMenuItemClick(position, menu, (Integer) v.getTag());
            if (!keepOpen) {
                closeRow(this);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content gets the full list width, so the menu starts beyond the right edge. The
            // row is as tall as the content, and the menu strip is forced to that same height.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, b - t);
            // The strip sits just past the right edge and comes into view only as the row's
            // scrollX moves the content left.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
        }
    }

    /** Hands every call to the app's adapter, wrapping each row view in a {@link SwipeRow}. */
    private class SwipeAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        SwipeAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            // A recycled row is closed first so a new item does not show the previous item's open
            // menu. A new row gets a fresh menu from the creator, or an empty one if no creator is
            // set.
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                closeRow(row);
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), menu);
            }
            // The adapter gets the row's old content as its convertView, not the row itself, so it
            // can recycle views it made.
            row.setContent(adapter.getView(position, row.content, parent), position);
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return adapter; }
        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        /**
         * View types pass through, so the list reuses rows only between items of the same type.
         */
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
