// Stands in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components.ComponentBase):
// the settings shared by axes and legend. Sizes are in dp, as in the library.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {
    public boolean enabled = true;
    public float textSize = 10f;
    public int textColor = Color.BLACK;
    public Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
        // Unlike the library, the size is not clamped to 6–24.
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface tf) {
        typeface = tf;
    }
}
