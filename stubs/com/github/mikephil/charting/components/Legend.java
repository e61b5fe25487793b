// Stands in for MPAndroidChart's Legend (com.github.mikephil.charting.components.Legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
