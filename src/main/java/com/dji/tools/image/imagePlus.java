/*
 * Finds droplets in a photo and turns them into real-world sizes and statistics, and separately
 * measures the sample circle. Callers build an instance with a source Mat, call ImageProcess,
 * which has native code detect droplets in pixels and draw on a copy of the image, then dotProcess
 * scales and filters them. After that the getters return the kept droplets, their count, the
 * density and the covered area fraction. The static getCircleSize is independent: on a worker
 * thread it asks native code for the circle in an image file and saves its diameter through
 * SettingsManager.
 */
package com.dji.tools.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.SettingsManager;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.widget.ImageRunnable;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class imagePlus {
    private static final String     TAG = imagePlus.class.getSimpleName();

    /**
     * Set only by a successful getCircleSize run, scaled down by ImageParam.IMAGE_RESIZE, and
     * shared by every instance; zero until then.
     */
    public static double            circleCenterX;//中心点X
    public static double            circleCenterY;//中心点Y
    private Mat                     m_Img;          // source image
    private Mat                     mOutImg;        // output image
    private ArrayList<Droplet>      m_Drop;         // Droplet info
    private int                     m_Num;          // Droplet number
    private int                     m_Density;      // Droplet density
    private double                  m_Percent;      // Droplet area percentage of the sample area

    /**
     * Returns 0 at once while the work runs on its own thread, so callers must wait for the
     * handler's empty message 0 before reading the circle fields or saved diameter.
     */
    public static int getCircleSize(final Activity activity, final String fileName, final Handler handler) {
        ImageRunnable.noOp();
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.recognizing_device_circle_size), true, false);
        new Thread("getCircleSize") {

            @Override
            public void run() {
                try {
                    DebugLog2.debug(TAG, "fileName＝" + fileName);
                    double[] nativeGetImageCircle = DropletHelper.native_get_image_circle(Imgcodecs.imread(fileName).getNativeObjAddr());
                    if (nativeGetImageCircle == null || nativeGetImageCircle.length < 3) {
                        CommonUtils.showToast(activity.getString(R.string.recognize_circle_failed));
                    } else {
                        // The native result holds center X, center Y and radius in that order,
                        // which is why the diameter below doubles index 2.
                        circleCenterX = nativeGetImageCircle[0] / ImageParam.IMAGE_RESIZE;
                        circleCenterY = nativeGetImageCircle[1] / ImageParam.IMAGE_RESIZE;

                        int circleDiameter = (int) ((2.0d * nativeGetImageCircle[2]) / ImageParam.IMAGE_RESIZE);

                        DebugLog2.log("circleDiameter=" + circleDiameter + ",circleCenterX=" + circleCenterX + ",circleCenterY=" + circleCenterY);

                        // 保存圆环大小
                        if (!SettingsManager.saveCircleDiameter(circleDiameter)) {
                            DebugLog2.info(TAG, "保存圆环大小失败");
                        } else {
                            SettingsManager.setCircleSaved(true);
                            DebugLog2.info(TAG, "保存圆环大小成功");
                        }
                    }
                } catch (Exception e) {
                    DebugLog2.info(TAG, "getCircleSize失败");
                    DebugLog2.info(TAG, "e.getMessage()=" + e.getMessage());
                } finally {
                    // Runs on every path, including a failed recognition or an exception, so the
                    // dialog always closes and the handler is always notified.
                    progressDialog.dismiss();
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
        return 0;
    }

    public imagePlus() {
        m_Drop = new ArrayList<Droplet>();
        m_Img = new Mat();
        mOutImg = new Mat();
        m_Num = 0;
        m_Density = 0;
        m_Percent = 0;
    }

    public imagePlus(Mat _Img, int nThreshold, int nThre) {
        m_Drop = new ArrayList<Droplet>();
        m_Img = _Img;
        mOutImg = new Mat();
        m_Num = 0;
        m_Density = 0;
        m_Percent = 0;
    }

    public ArrayList<Droplet> GetDrops() {
        return m_Drop;
    }

    /**
     * @return return the Droplet Number of processed image
     */
    public int GetDropNum() {
        return m_Num;
    }

    /**
     * SettingsManager.prepare runs before the native call; the native side fills outImg with the
     * marked image and returns droplets whose area and diameter are still in pixels.
     */
    private ArrayList<Droplet> getDropletList(Mat _Img, Mat outImg) {
        SettingsManager.prepare();
        return (ArrayList) DropletHelper.native_drolplet_process_yellow(_Img.getNativeObjAddr(), outImg.getNativeObjAddr());
    }

    /**
     * @return return the output image
     */
    public Mat GetResultImage() {
        return mOutImg;
    }

    /**
     * @return return the Droplet area percentage of the sample area
     */
    public double GetAreaPercent() {
        return m_Percent;
    }

    /**
     * @return return the density (droplet count) of droplets
     */
    public int GetDensity() {
        return m_Density;
    }

    /**
     * Image Process by the native droplet detection
     *
     * @return The process is successful or not
     */
    public boolean ImageProcess() {
        Mat srcImg = m_Img;

        // The native step draws on this clone, leaving m_Img unchanged for the pixel dimensions
        // that dotProcess reads.
        Mat outImg = m_Img.clone();
        if (srcImg.empty()) {
            DebugLog.error("Image", " **** srcImg == empty() ****  ");
            return false;
        }

        dotProcess(this.getDropletList(srcImg, outImg));
        mOutImg = outImg;
        return true;
    }

    /**
     * Convert the detected droplets to real sizes and drop the too small ones
     *
     * @param dropList
     *            droplets detected in pixels
     */
    public void dotProcess(ArrayList<Droplet> dropList) {
        // An empty or null list returns early, so counts, percentage and the droplet list keep
        // their previous values, which are zero for a new instance.
        if (dropList == null || dropList.size() == 0) {
            return;
        }
        double dropArea, areaPerPixArea, lengthPerPix;
        double totalAreaAtAverage = 0.0d;

        if (ImageParam.IMAGE_SIDE_LENGTH <= 0) {
            ImageParam.setImageSideLength();
        }
        // 每个像素的面积。
        int nHeight = m_Img.height();
        int nWidth = m_Img.width();
        DebugLog2.debug(TAG, "nHeight=" + nHeight + ",nWidth=" + nWidth);
        areaPerPixArea = (ImageParam.IMAGE_SIDE_LENGTH * ImageParam.IMAGE_SIDE_LENGTH) / (nHeight * nWidth);
        // 每个像素的长度。
        lengthPerPix = ImageParam.IMAGE_SIDE_LENGTH / (((nHeight + nWidth) / 2));

        DebugLog2.debug(TAG, "areaPerPixArea=" + areaPerPixArea + ",lengthPerPix=" + lengthPerPix);
        // Cleared so that a second call replaces the droplets instead of adding to them.
        m_Drop.clear();
        DebugLog2.debug(TAG, "minDiameter=0.05000000074505806");

        for (Droplet drop : dropList) {
            dropArea = drop.dArea;
            Droplet sDrop = new Droplet();
            // 像素换算为实际尺寸
            sDrop.dArea = dropArea * areaPerPixArea;
            DebugLog2.debug(TAG, "dDropArea=" + dropArea + "，sDrop.dArea＝" + sDrop.dArea);

            sDrop.dDiameter = drop.dDiameter * lengthPerPix;
            DebugLog2.debug(TAG, "dDiameter=" + sDrop.dDiameter + "，lengthPerPix＝" + lengthPerPix);

            // Droplets at or below the fixed minimum diameter are dropped and their area is left
            // out of the total.
            if (sDrop.dDiameter <= 0.05000000074505806d) {
                DebugLog2.debug(TAG, "去掉直径过小的点 sDrop.dDiameter=" + sDrop.dDiameter + ",sDrop.dArea＝" + sDrop.dArea + ",dDropArea＝" + dropArea);
            } else {
                totalAreaAtAverage += sDrop.dArea;
                // 圆形度获取不到。
                DebugLog2.debug(TAG, "sDrop.dDiameter=" + sDrop.dDiameter + ",minDiameter=" + 0.05000000074505806d);
                // This path has no circularity from native detection, so it is always stored as 0.
                sDrop.dCircularity = 0;
                m_Drop.add(sDrop);
            }
        }

        // A fraction of the square sample area, not a percentage: a total of 2.5 with a side
        // length of 10 gives 0.025.
        m_Percent = totalAreaAtAverage / (ImageParam.IMAGE_SIDE_LENGTH * ImageParam.IMAGE_SIDE_LENGTH);
        DebugLog2.debug(TAG, "this.m_Percent=" + m_Percent);

        // Count and density are both the number of droplets that passed the diameter filter.
        m_Num = m_Drop.size();

        m_Density = m_Drop.size();
    }

}
