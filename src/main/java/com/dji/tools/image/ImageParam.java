/*
 * Holds mutable static sizing values shared across image processing code.
 */
package com.dji.tools.image;

public class ImageParam {

    public static float DEVICE_DIAMETER = 30.0f;
    public static final int CROP_IMAGE_SIZE = 500;

    public static float IMAGE_SIDE_LENGTH = 17.4f;
    public static int IMAGE_RESIZE = 4;
    /**
     * Computed once at class load: 17.4 × 17.4 / 100 = 3.0276. It is not recomputed when
     * IMAGE_SIDE_LENGTH changes.
     */
    public static float IMAGE_AREA = (IMAGE_SIDE_LENGTH * IMAGE_SIDE_LENGTH) / 100;



    public static void setImageSideLength(){

    if (IMAGE_SIDE_LENGTH <= 0)
        IMAGE_SIDE_LENGTH = 17.4f;
    }
}
