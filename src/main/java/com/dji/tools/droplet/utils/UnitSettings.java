package com.dji.tools.droplet.utils;

/**
 * The unit system and the conversions from the stored metric values: lengths in m, areas in m²,
 * distances in km, speeds in m/s, flow in L/min, volumes in L, acreage in mu, pesticide in L/mu.
 */
public class UnitSettings {
    /**
     * Each factor multiplies the stored metric value into the target unit.
     */
    private static final float FEET_PER_METRE = 3.28084f;
    private static final float SQUARE_FEET_PER_SQUARE_METRE = 10.7639f;
    private static final float MILES_PER_KM = 0.621371f;
    private static final float MPH_PER_METRE_PER_SECOND = 2.23694f;
    private static final float KMH_PER_METRE_PER_SECOND = 3.6f;
    private static final float GALLONS_PER_LITRE = 0.264172f;
    private static final float ACRES_PER_MU = 0.164737f;
    /**
     * 1 ha = 10,000 m² and 1 mu ≈ 666.7 m², so 15 mu per hectare.
     */
    private static final float MU_PER_HECTARE = 15f;

    /**
     * The general unit toggle is hidden, so the app stays metric.
     */
    public static boolean isMetric() {
        return true;
    }

    /**
     * The speed unit chosen in UnitView: true for the second metric speed unit (km/h).
     */
    public static boolean useSecondaryMetric() {
        // Stored under speed_metric; false by default, which keeps m/s.
        return SettingsManager.isSpeedMetric();
    }

    public static float toImperialLength(float metres) {
        return metres * FEET_PER_METRE;
    }

    public static float toImperialArea(float squareMetres) {
        return squareMetres * SQUARE_FEET_PER_SQUARE_METRE;
    }

    public static float toImperialDistance(float km) {
        return km * MILES_PER_KM;
    }

    public static float toImperialSpeed(float metresPerSecond) {
        return metresPerSecond * MPH_PER_METRE_PER_SECOND;
    }

    public static float toSecondaryMetricSpeed(float metresPerSecond) {
        // Example: 10 m/s gives 36 km/h.
        return metresPerSecond * KMH_PER_METRE_PER_SECOND;
    }

    public static float toImperialFlow(float litresPerMinute) {
        // Only litres change to gallons; the minutes stay.
        return litresPerMinute * GALLONS_PER_LITRE;
    }

    public static float toImperialVolume(float litres) {
        return litres * GALLONS_PER_LITRE;
    }

    public static float toImperialAcreage(float mu) {
        // Example: 10 mu gives about 1.65 acres.
        return mu * ACRES_PER_MU;
    }

    /**
     * L/mu to gal/acre.
     */
    public static float toImperialPesticide(float litresPerMu) {
        // Example: 1 L/mu gives 0.264172 / 0.164737 ≈ 1.60 gal/acre.
        return litresPerMu * GALLONS_PER_LITRE / ACRES_PER_MU;
    }

    public static float toImperialPesticideRate(float litresPerMu) {
        return toImperialPesticide(litresPerMu);
    }

    public static float toImperialPesticideAmount(float litresPerMu) {
        return toImperialPesticide(litresPerMu);
    }

    /**
     * L/mu to L/ha.
     */
    public static float toSecondaryMetricPesticide(float litresPerMu) {
        // Example: 2 L/mu gives 30 L/ha.
        return litresPerMu * MU_PER_HECTARE;
    }

    public static float toMetricPesticideRate(float litresPerMu) {
        return toSecondaryMetricPesticide(litresPerMu);
    }

    public static float toMetricPesticideAmount(float litresPerMu) {
        return toSecondaryMetricPesticide(litresPerMu);
    }
}
