package com.dji.tools.droplet.widget.sdk;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A simple view wrapper for the SettingUIStageView that pairs a view
 * with the resource id of its title
 */
public class SettingUIStageWrapper {
    //-- View parameters
    private View view;
    /**
     * Title string resource id; 0 when the stage view had no title attribute.
     */
    private int titleId;
    /**
     * Stays null when no SettingUIStageView is found among the ancestors; such wrappers are never
     * pushed by onEventMainThread.
     */
    private SettingUIStageView stageView = null;

    /**
     * Basic constructor building a SettingUIStageWrapper ready to use
     *
     * @param layoutId - the layout of the view used for the stage
     * @param titleId  - the title string (R.string) resource id for the title
     * @param rootView - the root view. If the argument passed in is of type
     *                 SettingUIStageView, it is used as the stage view; otherwise
     *                 its parents are searched for one.
     */
    public SettingUIStageWrapper(int layoutId, int titleId, View rootView) {
        final LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        // Inflated with no parent, so the root's XML layout params are dropped; pushStage assigns
        // its own.
        final View view = inflater.inflate(layoutId, null);
        // The stage view is looked up from rootView, not from the detached inflated view, which
        // has no parent yet.
        initialize(view, titleId, rootView);
    }

    /**
     * Constructor building a SettingUIStageWrapper from an existing view already inflated
     * in the xml layout. The view passed in, assumes its in a XML view attached to
     * the SettingUIStageView as a child.
     *
     * @param view    - the view to wrap with the intialized wrapper
     * @param titleId - the title used for the title of the view stack
     */
    public SettingUIStageWrapper(View view, int titleId) {
        // Only the first ancestor that is a SettingUIStageView is taken; the view itself is not
        // checked.
        this.view = view;
        this.titleId = titleId;
        //-- Walk up the parents until you get to a UIStageView
        while (view.getParent() != null) {
            if (view.getParent() instanceof SettingUIStageView) {
                stageView = (SettingUIStageView) view.getParent();
                break;
            } else {
                // Assumes every parent is a View; a non-View parent other than the root would
                // throw ClassCastException.
                view = (View) view.getParent();
            }
        }
    }

    private void initialize(View view, int titleId, View rootView) {
        this.view = view;
        this.titleId = titleId;
        //-- Walk up the parents until you get to a UIStageView
        if (!(rootView instanceof SettingUIStageView)) {
            while (rootView.getParent() != null) {
                if (rootView.getParent() instanceof SettingUIStageView) {
                    stageView = (SettingUIStageView) rootView.getParent();
                    break;
                } else {
                    // Same cast as above: every parent up to the stage view must be a View.
                    rootView = (View) rootView.getParent();
                }
            }
        } else {
            stageView = (SettingUIStageView) rootView;
        }
    }

    /**
     * Gets the titleId of the view
     *
     * @return - the titleId of the layout associated with the wrapped view
     */
    public int getTitleId() {
        return titleId;
    }

    /**
     * Gets the view associated with the wrapper
     *
     * @return - the view for the wrapper
     */
    public View getView() {
        return view;
    }

    /**
     * The top-level view that is listening for push requests on the stage view stack
     *
     * @return - the SettingUIStageView containing the stack of views.
     */
    public SettingUIStageView getStageView() {
        return stageView;
    }
}
