package com.dji.tools.droplet.module.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera preview is shown on.
 */
public class PreviewSurfaceView extends SurfaceView {
    /**
     * This constructor lets the view be inflated from layout XML.
     */
    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
