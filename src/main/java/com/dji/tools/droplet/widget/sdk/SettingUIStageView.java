package com.dji.tools.droplet.widget.sdk;

import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dji.tools.droplet.R;

import de.greenrobot.event.EventBus;

import java.util.Stack;

/**
 * A container view for rapidly changing the content layout. This
 * view works like a view stack where views can be easily pushed onto/off of
 * the view stack. A push automatically creates an animation that brings in the
 * new UI onto the window from the right transitioning with the previous UI.
 */
public class SettingUIStageView extends LinearLayout {
    /**
     * Bottom entry is the initial XML child; top entry is the visible stage. popStage never
     * removes the last entry.
     */
    private Stack<SettingUIStageWrapper> stageStack;
    private ObjectAnimator slideInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator fadeInAnimator;
    private LayoutTransition layoutTransition;
    private int titleResId;

    /**
     * Basic constructor for the SettingUIStageView
     *
     * @param context
     * @param attrs   - the attributeSet holding the setting_ui styleable attributes
     */
    public SettingUIStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Create the view stack
        stageStack = new Stack<>();
        // Read the title resource id used for the initial stage
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.setting_ui);
        // Index 0 is the first attribute of setting_ui; 0 is returned when it is unset, so
        // getTitleId then reports 0.
        titleResId = a.getResourceId(0, 0);
        a.recycle();
    }

    private void registerAndInit() {
        //-- Register ourselves
        EventBus.getDefault().register(this);
        //-- Find all animators used for simple card animations
        loadAnimators();
        ///-- Build up the inital view stack if populated
        if (this.getChildCount() > 0) {
            // Only the first XML child becomes the base stage; any further children are laid out
            // but never tracked on the stack.
            final SettingUIStageWrapper wrapper = new SettingUIStageWrapper(this.getChildAt(0), titleResId);
            stageStack.push(wrapper);
        }
    }

    private void loadAnimators() {
        //-- Find all of the animators
        slideInAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.slide_in_right);
        fadeOutAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_out);
        fadeInAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_in);
        //-- Disappearing from the parent view group
        final ObjectAnimator disappearAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.slide_out_right);
        //-- Delay the fade out animation
        fadeOutAnimator.setStartDelay(100);
        //-- Setup automatic transition to handle smooth animation._
        layoutTransition = new LayoutTransition();
        // Only DISAPPEARING is replaced, so removeView in popStage slides the old stage out; other
        // transition types keep the LayoutTransition defaults.
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnim);
        // Matching durations keeps every transition phase in step with the slide-out, e.g. a 300
        // ms slide gives 300 ms phases.
        layoutTransition.setDuration(disappearAnim.getDuration());
    }

    /**
     * Pops the top layout off of the view stack and begins animating the
     * layout transition automatically
     *
     * @return the total number of views left on the stack
     */
    public int popStage() {
        //-- Check if only one left, and return if it is
        if (stageStack.size() <= 1) {
            // Returns 1 or 0 without touching views, so the base stage can never be popped.
            return stageStack.size();
        }
        //-- Pop of the current UI stage from the stack
        final SettingUIStageWrapper removedStage = stageStack.pop();
        // The stage below was set GONE (and possibly alpha 0) by pushStage, so visibility is
        // restored here and the fade-in resets its alpha.
        final View replaceView = stageStack.peek().getView();
        replaceView.setVisibility(VISIBLE);
        final View fromView = removedStage.getView();
        //-- Now that UI stage is removed, start the transition
        setLayoutTransition(layoutTransition);
        removeView(fromView);
        fadeInAnimator.setTarget(replaceView);
        fadeInAnimator.start();
        return stageStack.size();
    }

    /**
     * Directly pushes a view onto the view stack with optional animation
     *
     * @param wrapper      - the wrapper around the UI stage that should be pushed
     * @param allowAnimate - whether or not animation is allowed on the transition
     */
    public void pushStage(SettingUIStageWrapper wrapper, boolean allowAnimate) {
        // Pushes onto an empty stack are silently dropped, e.g. before onFinishInflate ran or in
        // edit mode.
        if (stageStack.size() > 0) {
            //-- Use a poor-man method to prevent animation when removing
            //-- and adding views to the layout directly. The tradeoff here
            //-- is "none auto-fading"
            setLayoutTransition(null);
            //-- The replace view
            final View newView = wrapper.getView();
            // Sizing to the current width and height means a push before layout (size 0) gives a 0
            // by 0 stage.
            newView.setLayoutParams(new LayoutParams(SettingUIStageView.this.getWidth(), SettingUIStageView.this.getHeight()));
            //-- Set the active view, and hide it
            final View fromView = stageStack.peek().getView();
            // Hidden rather than removed so popStage can show the same view again.
            fromView.setVisibility(GONE);
            //-- Now that the new UI stage is created, perform the actual add
            stageStack.push(wrapper);
            //-- Simply transition to the new one
            this.addView(newView);
            //-- Animate the views to transition
            if (allowAnimate) {
                //-- Simply update the transition objects with views and animate
                fadeOutAnimator.setTarget(fromView);
                fadeOutAnimator.start();
                slideInAnimator.setTarget(newView);
                // Starts one full container width to the right and slides to 0, e.g. 1080 to 0 on
                // a 1080-wide view.
                slideInAnimator.setFloatValues(getWidth(), 0);
                slideInAnimator.start();
            } else {
                //-- Very simple transition, make the previous view transparent
                fromView.setAlpha(0);
            }
        }
    }

    /**
     * Returns the title resource id of the active UI stage
     *
     * @return the int[R.string] resource id of the title for this stage
     */
    public int getTitleId() {
        if (stageStack.size() <= 0) return 0;
        return stageStack.peek().getTitleId();
    }

    /**
     * Returns the number of view stages are in the view stack
     *
     * @return - the number of stages present
     */
    public int getViewCount() {
        return stageStack.size();
    }

    /**
     * Respond to any events posted on the event bus updating the active
     * UI stage.
     *
     * @param wrapper the stage wrapper to be pushed
     */
    public void onEventMainThread(SettingUIStageWrapper wrapper) {
        // The bus delivers every posted wrapper to every registered stage view; only wrappers
        // bound to this instance are pushed. A wrapper with no stage view found is ignored.
        if (wrapper.getStageView() == SettingUIStageView.this) {
            pushStage(wrapper, true);
        }
    }

    /**
     * Runs after the XML children exist, so registerAndInit can wrap child 0.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor, where the bus and animators are not set up.
        if (!this.isInEditMode()) {
            registerAndInit();
        }
    }

    /**
     * Registered again when a view that was taken off the window comes back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.isInEditMode() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Leaves the bus when the view is taken off the window, e.g. when its screen is closed.
     */
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
