/*
 * Finds the grey level t that splits the histogram into two non-empty classes with the largest
 * product of class weights times squared mean difference, then raises it to minThreshold. Totals
 * are long so large pixel counts do not overflow. When two levels score the same, the lower t is
 * kept.
 */
package com.dji.tools.image;

/**
 * Threshold of a grey image from its 256-bin histogram (Otsu's between-class variance), never
 * below the given minimum.
 */
public class Threshold {

    public static int GetThreshold(int minThreshold, int[] hist) {
        long total = 0, sum = 0;
        for (int i = 0; i < hist.length; i++) {
            total += hist[i];
            sum += (long) i * hist[i];
        }
        long weightBack = 0, sumBack = 0;
        double bestVariance = -1;
        int best = 0;
        for (int t = 0; t < hist.length; t++) {
            weightBack += hist[t];
            sumBack += (long) t * hist[t];
            long weightFore = total - weightBack;
            // An empty or single-level histogram never passes this test, so best stays 0 and the
            // result is max(0, minThreshold).
            if (weightBack == 0 || weightFore == 0) {
                continue;
            }
            double meanBack = (double) sumBack / weightBack;
            double meanFore = (double) (sum - sumBack) / weightFore;
            double variance = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (variance > bestVariance) {
                bestVariance = variance;
                best = t;
            }
        }
        return Math.max(best, minThreshold);
    }
}
