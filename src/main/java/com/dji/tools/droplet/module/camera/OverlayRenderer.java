package com.dji.tools.droplet.module.camera;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base renderer: it stores bounds and draws only while visible. Touches are not handled by
 * default.
 */
public abstract class OverlayRenderer implements RenderOverlay.Renderer {

   protected int bottom;

   protected int left;

   protected int right;

   protected int top;

   /** The overlay this renderer draws on. */
   protected RenderOverlay overlay;

   protected boolean visible;

   @Override
   public void setBounds(int left, int top, int right, int bottom) {
      this.left = left;
      this.right = right;
      this.top = top;
      this.bottom = bottom;
   }

   public abstract void drawOverlay(Canvas canvas);

   @Override
   public void setOverlay(RenderOverlay overlay) {
      this.overlay = overlay;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return false;
   }

   /**
    * visible starts false, so a renderer draws nothing until setVisible(true).
    */
   @Override
   public void draw(Canvas canvas) {
      if (visible) {
         drawOverlay(canvas);
      }
   }

   /**
    * Set the visibility to be {@code visible} and ask the overlay to redraw.
    */
   public void setVisible(boolean visible) {
      this.visible = visible;
      invalidateOverlay();
   }

   /**
    * Returns whether the renderer is visible.
    */
   public boolean isVisible() {
      return visible;
   }

   @Override
   public boolean handlesTouch() {
      return false;
   }

   /**
    * @return The width of the drawing area.
    */
   public int getWidth() {
      // 0 until setBounds() runs. onSingleTap() treats that as not ready.
      return right - left;
   }

   /**
    * @return The height of the drawing area.
    */
   public int getHeight() {
      return bottom - top;
   }

   /**
    * Ask the overlay, if any, to redraw.
    */
   protected void invalidateOverlay() {
      if (overlay != null) {
         overlay.update();
      }
   }
}
