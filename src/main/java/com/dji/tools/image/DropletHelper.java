/*
 * Declares native entry points that take images as long addresses and return Droplet lists or a
 * double array.
 */
package com.dji.tools.image;

import java.util.List;

public class DropletHelper {

    public native static List<Droplet> native_drolplet_process(long matAddr, long outMatAddr);

    public native static List<Droplet> native_drolplet_process_yellow(long matAddr, long outMatAddr);

    public native static double[] native_get_image_circle(long matAddr);
}
