/*
 * Turns a short screen tap into camera focus and metering areas, asks its Listener to apply them
 * and start autofocus, and shows progress on a PieRenderer. onTouchEvent detects the tap,
 * onSingleTap maps it through previewMatrix, and onAutoFocusComplete schedules a cancel event
 * after 200 ms and a reset after 1000 ms. setPreviewSize must first supply a non-zero size so the
 * mapping is ready.
 */
package com.dji.tools.droplet.module.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FocusOverlayManager {
  
    private static final String TAG = FocusOverlayManager.class.getSimpleName();
    /**
     * Handler message codes: clear areas and focus state, and send a cancel touch to the renderer.
     */
    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_FOCUS_ON_END = 1;

    private static final int STATE_NO_FOCUS = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUS_SUCCESS = 3;
    private static final int STATE_FOCUS_FAIL = 4;

    /**
     * Delays in milliseconds after autofocus completes.
     */
    private final static int RESET_TOUCH_FOCUS_DELAY = 1000;
    private final static int RESET_WAIT_TIME = 200;  //200ms

    private int previewWidth;
    private int previewHeight;

    private List<Camera.Area> focusAreas;
    private List<Camera.Area> meteringAreas;

    private MotionEvent downEvent;
    private MotionEvent currentEvent;
    /**
     * Set by updateMatrix; taps are ignored until it is true.
     */
    private boolean areaMappingReady;

    private int focusState = STATE_NO_FOCUS;
    private Handler handler;

    private RenderOverlay renderOverlay;
    private Matrix previewMatrix;

    private View rootView;
    private boolean enabled = true;
    private CameraMenu cameraMenu;
    private PieRenderer pieRenderer;

    private CameraActivity activity;

    private Listener listener;

    /**
     * Longest press, in milliseconds, still treated as a tap.
     */
    private int tapTimeout = 180;
    private int tapSlop = 12;

    public FocusOverlayManager(CameraActivity activity, View rootView, Listener listener) {
        this.rootView = rootView;
        this.activity = activity;
        renderOverlay = (RenderOverlay) this.rootView.findViewById(R.id.render_overlay);
        initRenderer();
        cameraMenu = activity.getCameraMenu();
        this.listener = listener;
        // Runs on the activity's main looper.
        handler = new MainHandler(activity.getMainLooper());
    }


    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_TOUCH_FOCUS: {
                    cancelAutoFocus();
                    break;
                }
                case RESET_FOCUS_ON_END: {
                    // Sends an ACTION_CANCEL copy of the latest touch to the pie renderer.
                    dispatchEvent(cancelEvent(currentEvent));
                    break;
                }
            }
        }
    }

    public void setPreviewSize(int width, int height) {
      // The matrix is rebuilt only when the size actually changes.
      if (previewWidth != width || previewHeight != height) {
    previewWidth = width;
    previewHeight = height;
    updateMatrix();
      }
    }   

    /**
     * Builds a tap area of window size times focusRatio around (cx, cy), clamped with
     * ImageUtils.clamp between 0 and size minus area. previewMatrix then maps it into camera area
     * coordinates. A 200 px window at 1.5 gives a 300 px area.
     */
    private  void calculateFocusRect(int windowWidth,int windowHeight, float focusRatio, int cx, int cy, int width, int height,
   Rect rect){

  int tapAreaWidth = (int) (windowWidth * focusRatio);
  int tapAreaHeight = (int) (windowHeight * focusRatio);
  // With cx 50 and a 300 px area on a 1080 px width, left is -100, clamped to 0, so the area
  // shifts inward instead of shrinking.
  int left = ImageUtils.clamp(cx - tapAreaWidth / 2, 0, width - tapAreaWidth);
  int top = ImageUtils.clamp(cy - tapAreaHeight / 2,0, height - tapAreaHeight);
  RectF rectF = new RectF(left, top,
      left + tapAreaWidth, top + tapAreaHeight);

  // Converts preview pixels into camera area coordinates in place.
  previewMatrix.mapRect(rectF);

  ImageUtils.rectFToRect(rectF, rect);
    }
    private void calculateMeteringArea(int windowWidth,int windowHeight, int cx, int cy, int width, int height){
        // Created once with weight 900 and reused; later taps rewrite its rect in place.
        if(meteringAreas == null) {
            meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(new Rect(), 900));
        }
        Rect rect = meteringAreas.get(0).rect;
        calculateFocusRect(windowWidth,windowHeight,1.5f,cx,cy,width,height,rect);
    }

  private void calculateFocusArea(int windowWidth,int windowHeight, int cx, int cy, int width, int height){
    // Created once with weight 1 and reused; later taps rewrite its rect in place.
    if(focusAreas == null) {
        focusAreas = new ArrayList<Camera.Area>();
        focusAreas.add(new Camera.Area(new Rect(), 1));
    }
      Rect rect = focusAreas.get(0).rect;
    calculateFocusRect(windowWidth,windowHeight,1.5f,cx,cy,width,height,rect);
   }
    
    private MotionEvent cancelEvent(MotionEvent event) {
        // A copy, so the source event is not changed.
        MotionEvent ret = MotionEvent.obtain(event);
        ret.setAction(MotionEvent.ACTION_CANCEL);
        return ret;
    }

    private boolean dispatchEvent(MotionEvent event) {
        // Shifts the event into the overlay's coordinate frame before handing it to the renderer.
        event.offsetLocation(-renderOverlay.getWindowPositionX(),
                -renderOverlay.getWindowPositionY());
        return renderOverlay.directDispatchTouch(event, pieRenderer);
    }

    //returns true when the event completed a short tap outside the menu
    public boolean onTouchEvent(MotionEvent event) {

        boolean dealNextEvent = false;
        // A copy: the delayed cancel reads it after the framework has recycled the event. The
        // previous copy is no longer read (cancelEvent copies again), so it goes back to the pool.
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        currentEvent = MotionEvent.obtain(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
        // Kept for its time and position, which ACTION_UP reads.
        downEvent = MotionEvent.obtain(event);
                // Touches on the camera menu views are not treated as focus taps.
                if(cameraMenu.isTouchOnViews(event)){
                    break;
                }
                if (pieRenderer == null) {
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                clearPendingTap();
                if(cameraMenu.isTouchOnViews(event)){
                    break;
                }

                // Down at 1000 ms and up at 1150 ms is 150 ms, under 180, so it is a tap at the
                // down position shifted into overlay coordinates.
                if(event.getEventTime() - downEvent.getEventTime() < tapTimeout){
                    onSingleTap(null, (int)downEvent.getX()-renderOverlay.getWindowPositionX(),(int) downEvent.getY()-renderOverlay.getWindowPositionY());
                    dealNextEvent = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return dealNextEvent;
    }

    private void updateMatrix() {
        // With a zero size previewMatrix keeps its previous value, an identity matrix from
        // initRenderer.
        if(previewWidth != 0 && previewHeight != 0) {
            Matrix matrix = new Matrix();
            boolean mirror = false;
            int displayOrientation = 0;
            ImageUtils.buildFocusMatrix(matrix, mirror, displayOrientation,
                    previewWidth, previewHeight);
            // Android's Matrix.invert leaves previewMatrix unchanged and returns false if the
            // matrix has no inverse.
            matrix.invert(previewMatrix);
            this.areaMappingReady = pieRenderer != null;
        }
    }

    private void clearPendingTap(){
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Camera.Area>  getMeteringAreas() {
        return meteringAreas;
    }

    public void onSingleTap(View view, int x, int y) {
        if (!enabled || !areaMappingReady) {
            return;
        }

        // The window is square, pieRenderer.getSize() on each side.
        int windowWidth = pieRenderer.getSize();
        int windowHeight = pieRenderer.getSize();
        // Ignored until the renderer has a size and bounds.
        if(windowWidth == 0 || pieRenderer.getWidth() ==0 || pieRenderer.getHeight() == 0){
            return;
        }

        calculateMeteringArea(windowWidth,windowHeight, x, y, previewWidth,
                previewHeight);

        calculateFocusArea(windowWidth,windowHeight, x, y, previewWidth,
                previewHeight);

        // Areas reach the camera through the listener before autofocus starts.
        pieRenderer.setFocus(x, y);
        listener.updateFocusAreas();
        startAutoFocus();
    }

    public List<Camera.Area> getFocusAreas() {
        return focusAreas;
    }

    public void clearFocusAreas(){
        // Nulling both lists makes the next tap build them again.
        if(enabled) {
            pieRenderer.clearFocus();
            focusAreas = null;
            meteringAreas = null;
        }
    }

    public void updateFocusIndicator() {
        if (!enabled) {
            return;
        }
        FocusIndicator indicator = pieRenderer;
        // With no focus result but areas set, the start indicator stays shown.
        if (focusState == STATE_NO_FOCUS) {
            if (focusAreas == null) {
                indicator.clearFocus();
            } else {
                indicator.showStart();
            }
        } else if (focusState == STATE_FOCUSING) {
            indicator.showStart();
        } else if (focusState == STATE_FOCUS_SUCCESS) {
            indicator.showSuccess(false);
        } else if (focusState == STATE_FOCUS_FAIL) {
            indicator.showFail(false);
        }
    }

    public void onAutoFocusComplete(boolean success, boolean playSound) {
        // Only a completion while focusing counts; a late one after a reset is ignored.
        if(focusState == STATE_FOCUSING) {
            if (success) {
                focusState = STATE_FOCUS_SUCCESS;
            } else{
                focusState = STATE_FOCUS_FAIL;
            }
            updateFocusIndicator();
            if(focusAreas != null) {
                // With areas set, the 200 ms cancel event comes first and the 1000 ms reset clears
                // the areas after it.
                handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
                handler.sendEmptyMessageDelayed(RESET_FOCUS_ON_END,RESET_WAIT_TIME);
            }
        }else if(focusState == STATE_NO_FOCUS){
        }
    }

    private void cancelAutoFocus(){
        Log.v(TAG, "Cancel autofocus.");
        clearFocusAreas();
        focusState = STATE_NO_FOCUS;
        updateFocusIndicator();
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void startAutoFocus() {
        Log.v(TAG, "Start autofocus.");
        // The listener starts autofocus before the state becomes FOCUSING; the completion arrives
        // later through onAutoFocusComplete.
        listener.autoFocus();
        focusState = STATE_FOCUSING;
        updateFocusIndicator();
        // Drops a pending reset from an earlier tap so it cannot clear this focus attempt.
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Implemented by CameraModule.
     */
    public interface Listener {
        public void autoFocus();
        public void updateFocusAreas();
    }

    private void initRenderer() {
         if(pieRenderer == null)
        pieRenderer = new PieRenderer(activity);
        if(pieRenderer != null) {
            // The overlay draws the pie renderer and sends touches to it.
            renderOverlay.addRenderer(pieRenderer); //set the render here.
        }
        renderOverlay.requestLayout();

        previewMatrix = new Matrix();
    }

}
