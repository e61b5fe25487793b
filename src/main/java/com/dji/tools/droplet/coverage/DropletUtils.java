/*
 * Computes the coefficients of variation of a test's photos and the sample layout along the test
 * strip, and ties together the photo files, the database singleton and the image analysis. Saving
 * a photo scales the camera file into the test's folder and hands the copy to
 * ImageUtils.runImageAnalysis. Deleting removes the database rows first and then the files.
 * calculateDroplet loads a test's photos, computes its coverage and density CVs with
 * calculateStatistics and writes the test back.
 */
package com.dji.tools.droplet.coverage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DropletUtils {
    /**
     * 变异系数 计算密度标准差Cv1
     */
    private static double calculateDensityCv(List<DropletImage> drops) {
        // Sample standard deviation from the running sum and sum of squares, s = sqrt((sum2 -
        // sum²/n)/(n-1)), then cv = s / mean * 100; e.g. values 2 and 4 give sum 6, sum2 20, mean
        // 3, s = sqrt(2) ≈ 1.41 and cv ≈ 47.1.
        int num = drops.size();
        double[] x = new double[num];
        double sum = 0;
        double sum2 = 0;
        double cv;
        for (int i = 0; i < num; i++) {
            // getDropsPercent returns a rounded int, so the density CV works on whole numbers.
            x[i] = drops.get(i).getDropsPercent();
            sum += x[i];
            sum2 = Math.pow(x[i], 2) + sum2;
        }
        //x1平均值
        double x1 = sum / num;
        // With one photo, s is 0 instead of a division by zero, so cv is 0 unless the mean is 0,
        // when 0/0 gives NaN.
        double s = Math.sqrt((num == 1 ? 0 : (sum2 - Math.pow(sum, 2) / num) / (num - 1)));
        cv = s / x1 * 100;
        DebugLog2.debug("calculateDensityCv x1 = " + x1 + ",标准差S = " + s + ",num = " + num + ",平方和sum2 = " + sum2);
        return cv;
    }

    /**
     * 变异系数 计算覆盖率标准差Cv2
     */
    public static double calculateCoverCv(float[] alCoverPoint) {
        double cv = 0;
        // A null or empty array returns 0, not NaN.
        if (alCoverPoint != null && alCoverPoint.length != 0) {
            int num = alCoverPoint.length;
            double[] x = new double[num];
            double sum = 0;
            double sum2 = 0;
            for (int i = 0; i < num; i++) {
                x[i] = alCoverPoint[i];
                sum += x[i];
                sum2 = Math.pow(x[i], 2) + sum2;
            }
            //x1平均值
            double x1 = sum / num;
            double s = Math.sqrt((num == 1 ? 0 : (sum2 - Math.pow(sum, 2) / num) / (num - 1)));
            cv = s / x1 * 100;
            DebugLog2.debug("calculateCoverCv x1 = " + x1 + ",标准差S = " + s + ",num = " + num + ",平方和sum2 = " + sum2);
            DebugLog2.info("cover cv = " + cv);
        }
        return cv;
    }

    /**
     * 计算针对间隔行式采样的行数
     */
    public static int calculateRowCount(int testPaperLength, float heightInterval, float rowInterval) {
        // Float arithmetic, truncated toward zero by the cast; e.g. length 600, heightInterval 2
        // and rowInterval 1.5 give (600 + 100) / 150 ≈ 4.67, so 4 rows.
        float rowNumber = (testPaperLength + 100 * heightInterval / 2) / (rowInterval * 100);
        return (int) rowNumber;
    }

    /**
     * 根据阵列式切割顺序，得到每个样本相对中心的位置
     */
    private static int calculatePosition(int xNum, int xSpace, int indexX) {
        // xNum / 2 is integer division, so positions are centred on zero, e.g. xNum 600 and xSpace
        // 50 put index 0 at -300 and index 12 at 300.
        return indexX * xSpace - xNum / 2;
    }

    /**
     * 根据行列数，分割成相应的样本点
     *
     * @param xNum   行个数
     * @param xSpace 间距
     * @return 实际处理数量不能超过50个
     */
    public static int[] splitPoints(int xNum, int xSpace) {
        int[] point = null;
        try {
            // Integer division drops any remainder, e.g. 620 / 50 gives 12 steps and 13 points
            // running from -310 to 290.
            int steps = xNum / xSpace;
            // More than 50 steps returns null, as does xSpace 0, whose ArithmeticException is
            // caught below.
            if (steps <= 50) {
                point = new int[steps + 1];

                for (int x = 0; x <= steps; x++) {
                    point[x] = calculatePosition(xNum, xSpace, x);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    /**
     * 变异系数 计算覆盖率标准差Cv2
     */
    private static double calculateCoverageCv(List<DropletImage> images) {
        double cv = 0;
        int num = images.size();
        double[] x = new double[num];
        double sum = 0;
        double sum2 = 0;
        for (int i = 0; i < num; i++) {
            // Same formula as calculateDensityCv, applied to each photo's coverage value.
            x[i] = images.get(i).getCoverage();
            sum += x[i];
            sum2 = Math.pow(x[i], 2) + sum2;
        }
        //x1平均值
        double x1 = sum / num;
        double s = Math.sqrt((num == 1 ? 0 : (sum2 - Math.pow(sum, 2) / num) / (num - 1)));
        cv = s / x1 * 100;
        DebugLog2.debug("calculateCoverCv x1 = " + x1 + ",标准差S = " + s + ",num = " + num + ",平方和sum2 = " + sum2);
        DebugLog2.info("cover cv = " + cv);
        return cv;
    }

    public static Droplet2 getDroplet(int groupId) {
        // Null when no test has this id.
        return DropletDatabase.getInstance().getDroplet(groupId);
    }

    /**
     * 查询液滴
     */
    public static ArrayList<Droplet2> getAllDroplets(@SuppressWarnings("UnusedParameters") Context context) {
        return DropletDatabase.getInstance().queryAllDroplets();
    }

    public static boolean hasDroplet(int groupId) {
        // True when a test row with this id exists.
        return DropletDatabase.getInstance().queryDropletCount(groupId) > 0;
    }

    /**
     * 增加
     *
     * @param image    从摄像头拍出来的照片
     * @param index    图片对应的坐标
     * @param droplet  对应的液滴
     */
    public static void saveDropletImage(final Context context, int index, String image, Droplet2 droplet, Handler handler, Runnable runnable) {
        File file = new File(image);
        // If the camera file is missing, nothing is written, analysed or logged.
        if (file.exists()) {
            // The photo's curveId is the test's id, so the test must already have its row id
            // before its photos are saved.
            DropletImage dropletImage = new DropletImage(DropletPaths.getDropletDirectory(droplet),
                    DropletPaths.getImageName(droplet, index), droplet, index);
            DebugLog2.debug("imagePath=" + dropletImage.getImageFullPath());
            //保存原图
            String imagePath = dropletImage.getImageFullPath();
            ImageUtils.ensureDirectory(dropletImage.getImagePath());
            File cameraFile = new File(imagePath);
            try {
                //noinspection ResultOfMethodCallIgnored
                cameraFile.createNewFile();
                ImageUtils.scaleAndSaveImage(file, cameraFile);
                // The scan runs asynchronously so that the copy shows up to other apps; the
                // listener only logs the result.
                MediaScannerConnection.scanFile(context, new String[]{cameraFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            } catch (IOException e) {
                Log.w("ExternalStorage", "Error writing " + cameraFile, e);
                // Without the copy there is nothing to analyse or store.
                return;
            }
            // Reached only when the copy succeeded; the runnable and handler are passed on to the
            // analysis together with the test's curve type.
            ImageUtils.runImageAnalysis(context, runnable, handler, dropletImage, droplet.getCurveType());
        }
    }

    /**
     * 删除液滴图片
     */
    public static boolean deleteDropletImage(DropletImage dropletImage) {
        DropletDatabase instance = DropletDatabase.getInstance();
        // The database delete runs only when a row exists at this test and position; the files are
        // deleted either way.
        boolean delete = instance.findDropletImage(dropletImage) != -1;
        if (delete) {
            long rows = instance.deleteDropletImage(dropletImage);
            if (rows < 0) {
                DebugLog2.info("从数据库移除失败");
            }
        }
        String image = dropletImage.getImageFullPath();
        // The non-short-circuit & makes both deletes run even when the first fails, and the result
        // is true only if both files were removed.
        return ImageUtils.deleteFile(image) & deleteMatFile(image);
    }

    private static boolean deleteMatFile(@SuppressWarnings("SameParameterValue") String image) {
        if (!TextUtils.isEmpty(image)) {
            // Every ".png" in the path is replaced, e.g. "/g/12/12+150.png" becomes
            // "/g/12/12+150_mat.png".
            String replacedImage = image.replace(".png", "_mat.png");
            return ImageUtils.deleteFile(replacedImage);
        }
        return false;
    }

    public static void deleteDroplet(@SuppressWarnings("UnusedParameters") Context context, Droplet2 droplet2) {
        // Database rows go first, then the test's whole folder as DropletPaths names it.
        DropletDatabase.getInstance().deleteDroplet(droplet2);
        ImageUtils.deletePath(DropletPaths.getDropletDirectory(droplet2));
    }

    /**
     * 计算图片三项值
     */
    public static void calculateDroplet(Droplet2 droplet) {
        if (droplet != null) {
            int dropletId = droplet.getDropletId();
            // -1 is the default id of a test that was never stored, so there are no photo rows to
            // read.
            if (dropletId != -1) {
                List<DropletImage> dropletImages = getDropletImages(dropletId);
                calculateStatistics(droplet, dropletImages);
            }
        }
    }

    public static void calculateStatistics(Droplet2 droplet, List<DropletImage> dropletImages) {
        long startTime = System.currentTimeMillis();
        if (droplet != null && dropletImages != null) {
            // An empty list would make the CV formulas divide by zero; NaN marks the missing data
            // instead and is stored as NULL, which DropletDatabase.real reads back as NaN.
            if (dropletImages.size() == 0) {
                // 如果一张能分析的图片都没有，统计值设为 NaN
                droplet.setCoverCv(Double.NaN);
                droplet.setDropletCv(Double.NaN);
                droplet.setDensityCv(Double.NaN);
            } else {
                // The coverage cv goes to coverCv and the density cv to densityCv.
                droplet.setCoverCv(calculateCoverageCv(dropletImages));
                droplet.setDensityCv(calculateDensityCv(dropletImages));
            }

        }
        // The test is written back with calculated set to false, whichever branch ran.
        droplet.setCalculated(false);
        updateDroplet(droplet);
        double cv = droplet.getCoverCv();
        DebugLog2.info("cv=" + cv);
        DebugLog2.info("耗时：" + (System.currentTimeMillis() - startTime));
    }

    public static long updateDroplet(Droplet2 droplet) {
        long result = DropletDatabase.getInstance().updateDroplet(droplet);
        // The result is the number of rows changed, 0 when no row has the test's id.
        DebugLog2.debug("updataData result =" + result);
        return result;
    }

    public static List<DropletImage> getDropletImages(int dropletId) {
        return DropletDatabase.getInstance().queryDropletImages(dropletId);
    }
}
