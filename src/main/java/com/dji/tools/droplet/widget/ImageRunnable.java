/*
 * Runs droplet analysis on one image, on whatever thread executes it. run picks the stored photo,
 * or a bundled test image when no DropletImage is given, reads it with OpenCV and processes it
 * through imagePlus with type and value. For a real image, computeVolumes turns droplet diameters
 * into ball diameters and volume factors. classifyDroplets then fills the size buckets and the Dv
 * figures, and saveImageInfo inserts or updates the database row. Finally the result Mat is
 * converted to a bitmap and saved beside the source file.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.MyApplication;
import com.dji.tools.droplet.coverage.DropletDatabase;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.utils.DebugLog;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.ImageUtils;
import com.dji.tools.droplet.utils.ScreenUtils;
import com.dji.tools.image.Droplet;
import com.dji.tools.image.imagePlus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class ImageRunnable implements Runnable {
    private static final String TAG = ImageRunnable.class.getSimpleName();
    private Context context;
    private DropletImage imageInfo;
    /**
     * Name of the private app file that holds the copy of the test image.
     */
    private String imageFileName = "test.png";
    private Bitmap bitmap = null;
    private int type = 0;
    private int value = 0;

    /**
     * Returns null before run and whenever the bitmap could not be created.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Calling this forces class initialisation, which runs the static block below and loads the
     * libraries.
     */
    public static void noOp() {
    }

    static {
        DebugLog.debug(TAG,"OpenCV library load!");
        // A failed OpenCV load is only logged. Loading droplet_process still follows, and
        // System.loadLibrary throws UnsatisfiedLinkError if that library cannot be found.
        if (!OpenCVLoader.initDebug()) {
            DebugLog.debug(TAG,"OpenCV load not successfully");
        } else {
            DebugLog.debug(TAG," load detection_based_tracker");
        }
        //load so flie
        DebugLog.debug("ImageProc"," loadLibrary droplet_process start ");
        System.loadLibrary("droplet_process");
        DebugLog.debug("ImageProc","  loadLibrary droplet_process success ");
    }

    public ImageRunnable(Context context, DropletImage imageInfo, int type, int value) {
        this.context = context;
        this.imageInfo = imageInfo;
        this.type = type;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            File imageFile;
            String imgFilePath;
            // With no image, the test copy in app storage is used, copied from the raw resource
            // the first time it is needed. In that case nothing is written to a DropletImage or to
            // the database.
            if (imageInfo == null) {
                DebugLog2.info("mImageInfo == null");
                DebugLog.warn(TAG,"analysisImgae error  mFile.exists()==false");
                File file = context.getFileStreamPath(imageFileName);
                imgFilePath = file.getPath();
                imageFile = file.exists() ? file : copyTestImage();
            } else {
                DebugLog2.info("mImageInfo != null");
                imgFilePath = imageInfo.getImageFullPath();
                imageFile = new File(imgFilePath);
            }
            DebugLog2.info("imageFile=" + imageFile);
            // imread does not throw on an unreadable file; it returns an empty Mat.
            Mat srcMat = Imgcodecs.imread(imageFile.getPath());

            imagePlus img = new imagePlus(srcMat, type, value);
            img.ImageProcess();
            DebugLog.debug(TAG,"type =",  type);
            DebugLog.debug(TAG,"value =", value);
            DebugLog.debug(TAG,"GetDropNum ", img.GetDropNum());
            DebugLog.debug(TAG,"GetDensity ", img.GetDensity());
            DebugLog.debug(TAG,"GetAreaPercent ", img.GetAreaPercent());
            DebugLog.debug(TAG,"GetDrops ", img.GetDrops());
            DebugLog.debug(TAG,"GetResultImage ", img.GetResultImage());
            // The results go into imageInfo before saveImageInfo, so the stored row holds the new
            // counts, coverage and diameters. The area percent is multiplied by 100, so 0.125
            // becomes 12.5.
            if (imageInfo != null) {
                imageInfo.setDrops(img.GetDropNum());
                imageInfo.setCoverage(img.GetAreaPercent() * 100); //%
                computeVolumes(img.GetDrops());
                saveImageInfo(imageInfo);
            }

            Mat result = img.GetResultImage();

            int width = result.cols();
            int height = result.rows();
            if (width <= 0 || height <= 0) {
                DebugLog2.info("width or height is <= 0");
                // If the result is empty, the width falls back to the screen ratio cut to a whole
                // number, times 100 (1.78 gives 100). The height stays 0, so the bitmap is usually
                // not created and nothing is saved.
                width = (int) ScreenUtils.getScreenRatio(MyApplication.instance) * 100;
            }
            bitmap = ImageUtils.createBitmapSafely(width,
                    height,
                    Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                DebugLog.debug(TAG," *** mBitmap == null ***, mmm.cols() = " + result.cols() + ",mmm.rows() = "+result.rows());
            } else {
                Utils.matToBitmap(result, bitmap);
                // The result is saved next to the source, at a path that insertBeforeExtension
                // derives from the source path with "mat".
                String filePath = ImageUtils.insertBeforeExtension(imgFilePath, "mat");
                ImageUtils.saveBitmap(bitmap, filePath);
                // A photo's bitmap is recycled once it has been saved; the bundled test image's is
                // kept for getBitmap, which the debug preview shows.
                if (imageInfo != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a database error, ends run with only a log entry. Fields
            // already set on imageInfo keep their new values.
            DebugLog.error(TAG, e);
        }
    }

    /**
     * For each droplet, the measured diameter is scaled by 1000 and rounded, then divided by a
     * correction ratio from 1.7 to 2.1 that grows with size; the result is the ball diameter. The
     * cube of the rounded radius is the volume factor. For example, dDiameter 0.12 gives 120 and
     * ratio 1.8, so the ball diameter is 67, the radius 34 and the volume factor 39304. The mean
     * ball diameter is stored, then the list is sorted and classified.
     */
    private void computeVolumes(ArrayList<Droplet> dropletList) {
        if (dropletList != null && dropletList.size() > 0) {
            double totalDiameter = 0;
            double dropletsVolume = 0;
            for (int i = 0; i < dropletList.size(); i++) {
                Droplet droplet = dropletList.get(i);
                int dropletDiameter = (int) (droplet.dDiameter * 1000 + 0.5);
                float dropletCorrectionRatio = dropletDiameter <= 50 ? 1.7f :
                        dropletDiameter <= 100 ? 1.7f :
                                dropletDiameter <= 150 ? 1.8f :
                                        dropletDiameter <= 200 ? 1.8f :
                                                dropletDiameter <= 250 ? 1.9f :
                                                        dropletDiameter <= 300 ? 1.9f :
                                                                dropletDiameter <= 350 ? 2.0f :
                                                                        dropletDiameter <= 400 ? 2.0f :
                                                                                2.1f;
                int dropletBallDiameter = (int) (dropletDiameter / dropletCorrectionRatio + 0.5f);
                droplet.setBallDiam(dropletBallDiameter);
                // The radius is rounded to the nearest whole number, e.g. 101 gives 51.
                int ballRadius = (int) (dropletBallDiameter / 2.0 + 0.5);
                int volumeFactor = (ballRadius * ballRadius * ballRadius);
                DebugLog2.debug("diameter=" + dropletDiameter
                        + ",ballDiameter=" + dropletBallDiameter
                        + ",radius=" + ballRadius
                        + ",volumeFactor=" + volumeFactor);
                // Non-positive factors are stored as 0, so they add nothing to the total volume.
                if (volumeFactor <= 0) {
                    DebugLog2.debug("volumeFactor =" + volumeFactor);
                    volumeFactor = 0;
                }
                droplet.setVolumeFactor(volumeFactor);
                dropletsVolume += volumeFactor;
                totalDiameter += dropletBallDiameter;
            }
            imageInfo.setDiameter((float) (totalDiameter / dropletList.size()));
            DebugLog2.debug("totalDiameter=" + totalDiameter + ",totalVolume=" + dropletsVolume);
            // classifyDroplets relies on this ascending order by volume factor to build up the
            // volume from the smallest droplet upward.
            Collections.sort(dropletList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Droplet d1 = (Droplet) o1;
                    Droplet d2 = (Droplet) o2;
                    return d1.volumeFactor - d2.volumeFactor;
                }
            });

            //ow dropletList is in order
            DebugLog2.debug("dropletList=" + dropletList);
            classifyDroplets(dropletsVolume, dropletList);
        }
    }

    /**
     * Clears the nine counts, then walks the sorted droplets once. Each ball diameter lands in a
     * 50-wide bucket. The running volume sets Dv1, Dv5 and Dv9 on imageInfo to the ball diameter
     * of the droplet at which the running sum first reaches 10%, 50% and 90% of the total.
     */
    private void classifyDroplets(double dropletsVolume, ArrayList<Droplet> dropletList) {
        if (dropletList == null || dropletList.size() <= 0) {
            return;
        }
        imageInfo.resetCounts();
        // Example: factors 1, 8 and 27 with ball diameters 2, 4 and 6 give a total of 36 and
        // thresholds of 3.6, 18 and 32.4. The running sums are 1, 9 and 36, so Dv1 becomes 4 at
        // the second droplet, and Dv5 and Dv9 both become 6 at the third.
        double dv10 = dropletsVolume * 0.1;
        double dv50 = dropletsVolume * 0.5;
        double dv90 = dropletsVolume * 0.9;
        double dv = 0;
        int ballDiameter = 0;
        // A local value of 0 marks a threshold that has not been reached yet.
        int dv5 = 0;
        int dv1 = 0;
        int dv9 = 0;
        for (int i = 0; i < dropletList.size(); i++) {
            Droplet droplet = dropletList.get(i);
            ballDiameter = droplet.getBallDiam();
            int volumeFactor = droplet.getVolumeFactor();
            DebugLog2.debug("ballDiam=" + ballDiameter + ",volumeFactor=" + volumeFactor);
            if (ballDiameter <= 50) {
                imageInfo.leftCount++;
            } else if (ballDiameter <= 100) {
                imageInfo.rightCount++;
            } else if (ballDiameter <= 150) {
                imageInfo.topCount++;
            } else if (ballDiameter <= 200) {
                imageInfo.bottomCount++;
            } else if (ballDiameter <= 250) {
                imageInfo.centerCount++;
            } else if (ballDiameter <= 300) {
                imageInfo.edgeCount++;
            } else if (ballDiameter <= 350) {
                imageInfo.cornerCount++;
            } else if (ballDiameter <= 400) {
                imageInfo.borderCount++;
            } else {
                imageInfo.interiorCount++;
            }

            // Droplets with zero volume are still counted in their bucket but add nothing to the
            // running volume.
            if (volumeFactor <= 0) {
                DebugLog2.debug("volumeFactor=" + volumeFactor);
                continue;
            }
            dv += volumeFactor;
            // Every threshold is checked per droplet, so a single large droplet that crosses
            // 10%, 50% and 90% sets each of them.
            if (dv1 == 0 && dv >= dv10) {
                imageInfo.setDv1(ballDiameter);
                dv1 = ballDiameter;
            }
            if (dv5 == 0 && dv >= dv50) {
                imageInfo.setDv5(ballDiameter);
                dv5 = ballDiameter;
            }
            if (dv9 == 0 && dv >= dv90) {
                imageInfo.setDv9(ballDiameter);
                dv9 = ballDiameter;
            }
            if (i == dropletList.size() - 1) {
                if (dv5 == 0) {
                    dv5 = ballDiameter;
                }
                if (dv9 == 0) {
                    dv9 = ballDiameter;
                }
            }
        }
        DebugLog2.info("dv1=" + dv1 + ",dv5=" + dv5 + ",dv9=" + dv9);
    }

    /**
     * A result of -1 from queryDropletId means there is no stored row, so the image is inserted.
     * Otherwise the found id is set on imageInfo first, so the update targets that row.
     */
    private void saveImageInfo(DropletImage imageInfo) {
        DropletDatabase database = DropletDatabase.getInstance();
        int id = database.queryDropletId(imageInfo);
        DebugLog2.debug("id=" + id);
        if (id == -1) {
            database.insertImageInfo(imageInfo);
            DebugLog.info(TAG," insertImageInfo " + imageInfo.getImageName());
        } else {
            imageInfo.setDropletId(id);
            int num = database.updateImageInfo(imageInfo);
            DebugLog2.debug("num=" + num);
            DebugLog.info(TAG," updateImageInfo " + imageInfo.getImageName());
        }
    }

    /**
     * Copies the raw test resource into the app's private file in 1 KB chunks, and MODE_PRIVATE
     * overwrites any earlier copy. I/O errors are only printed. If the file still does not exist
     * afterwards, a RuntimeException is thrown, which run catches and logs.
     */
    private File copyTestImage() {
        // get file from res/raw
        try (FileOutputStream fos = context.openFileOutput(imageFileName, Context.MODE_PRIVATE);
             InputStream is = context.getResources().openRawResource(R.raw.test)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = context.getFileStreamPath(imageFileName);
        if (!file.exists()) {
            throw new RuntimeException("image file has problem, are you sure you have test.jpg in res/raw folder?");
        }
        return file;
    }
}
