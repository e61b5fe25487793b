// Stands in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter.ValueFormatter):
// turns a value into the text drawn for it.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
