package com.dji.tools.image;

import android.util.Log;

import com.dji.tools.droplet.utils.DebugLog;
import com.dji.tools.droplet.widget.ImageProc;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Finds droplets in a spray image with OpenCV. The image is grayscaled, thresholded, edge-detected
 * and closed, then contours of sufficient real size become Droplet entries, and boxes and outlines
 * are drawn onto the source Mat.
 */
public class image {

    public static final int MAX_THRESHOLD = 192;

    private Mat         m_Img;          // source image
    private Mat         m_RltImg;       // result image
    private ArrayList<Droplet> m_Drop;  // Droplet info
    private int         maxThreshold;   // Max threshold value for image processing
    private int         m_Num;          // Droplet number
    private int         m_Density;      // Droplet density
    private int         m_Thre;
    private double      m_Percent;      // Droplet area percentage of the image

    public image() {
        m_Drop = new ArrayList<Droplet>();
        m_Img = new Mat();
        m_RltImg = new Mat();
        maxThreshold = MAX_THRESHOLD;
        m_Num = 0;
        m_Density = 0;
        m_Percent = 0;
        m_Thre = 0;
    }

    public image(Mat _Img, int nThreshold, int nThre) {
        m_Drop = new ArrayList<Droplet>();
        m_Img = _Img;
        m_RltImg = new Mat();
        // A threshold argument of 0 means "use the default" (192). Any other value, even a
        // negative one, is taken as it is.
        maxThreshold = (nThreshold == 0) ? MAX_THRESHOLD : nThreshold;
        m_Num = 0;
        m_Density = 0;
        m_Percent = 0;
        m_Thre = nThre;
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
     * @return return the result image
     */
    public Mat GetResultImage() {
        return m_RltImg;
    }

    /**
     * @return return the Droplet area percentage of the image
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
     * Image Process(Threshold, Canny, Find Contour, Area)
     *
     * @return The process is successful or not
     */
    public boolean ImageProcess() {

        Mat srcImg = m_Img;
        // Returns early so that imageConver is never run on an empty Mat.
        if (srcImg.empty()) {
            DebugLog.error("Image", " **** srcImg == empty() ****  ");
            return false;
        }

        /** Image conver: gray, threshold, Canny */
        Mat grayImg = imageConver(srcImg);

        /** Identification Droplet in image and Draw Droplet dots */
        finaDot(grayImg, srcImg);

        return true;
    }

    /**
     * Identification droplet in image and Draw droplet dots
     *
     * @param grayImg
     *            gray image(after threshold)
     * @param rawImg
     *            raw image
     */
    public void finaDot(Mat grayImg, Mat rawImg) {
        // imageConver returns null when the computed threshold exceeds maxThreshold. In that case
        // no droplets are recorded, the counters keep their previous values, and the raw image
        // becomes the result.
        if (grayImg == null || grayImg.empty()) {
            m_RltImg = rawImg;
            return;
        }

        Scalar  _color = new Scalar(255, 255, 255);
        Point   _startPoint = new Point();
        Point   _endPoint = new Point();
        Rect    boundRect = new Rect();
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        List<MatOfPoint> contoursSmall = new ArrayList<MatOfPoint>();
        Mat hierarchy = new Mat();
        hierarchy.convertTo(hierarchy, CvType.CV_32SC1);
        double dDropArea, dDropLength, dImageArea, dDropPercent, dTotalArea;
        int nImgW, nImgH, nNum;

        // Get image Height and Width
        nImgH = grayImg.height();
        nImgW = grayImg.width();

        // Init data
        dImageArea = grayImg.height() * grayImg.width();
        nNum = 0;
        dTotalArea = 0;

        // Find Contours
        Imgproc.findContours(grayImg, contours, hierarchy, Imgproc.RETR_EXTERNAL,
                Imgproc.CHAIN_APPROX_SIMPLE);
        // findContours fills the list it is given, so it is never null here. An empty list leaves
        // the counters unchanged, as in the null-image case.
        if (contours == null || contours.size() <= 0) {
            Log.i("Image ", "No Drop!");
            m_RltImg = rawImg;
            return;
        }

        for (MatOfPoint contour : contours) {
            // Calculate Contours Area and Length
            dDropArea = Imgproc.contourArea(contour);
            MatOfPoint2f contour2f = new MatOfPoint2f(contour.toArray());
            dDropLength = Imgproc.arcLength(contour2f, true);
            contour2f.release();
            dDropPercent = dDropArea / dImageArea;
            DebugLog.debug("Image", " dDropArea = " + dDropArea + " , dropPercent = " + dDropPercent + " , dDropLength = " + dDropLength);

            boundRect = Imgproc.boundingRect(contour);

            // The side length is set lazily, and this runs before any conversion from pixels to
            // real units.
            if (ImageParam.IMAGE_SIDE_LENGTH <= 0) {
                ImageParam.setImageSideLength();
            }

            // Calculate the Droplet information
            double longSide, shortSide;
            // Each side of the box is scaled by its own axis, height by nImgH and width by nImgW.
            // This keeps the conversion right even when the image is not square.
            if (boundRect.height > boundRect.width) {
                longSide = boundRect.height * ImageParam.IMAGE_SIDE_LENGTH / nImgH;
                shortSide = boundRect.width * ImageParam.IMAGE_SIDE_LENGTH / nImgW;
            } else {
                longSide = boundRect.width * ImageParam.IMAGE_SIDE_LENGTH / nImgW;
                shortSide = boundRect.height * ImageParam.IMAGE_SIDE_LENGTH / nImgH;
            }
            // This is a real-size filter on the bounding box and not on the contour area. For
            // example, with side length 10 on a 1000x1000 image, a 3x3 px box gives 0.03*0.03 =
            // 0.0009, which is rejected. A 10x10 px box gives 0.01, which is kept.
            if ((longSide * shortSide) > 0.008) {
                contoursSmall.add(contour);
                Droplet drop = new Droplet();
                nNum++;
                dTotalArea += dDropArea;

                // This converts the pixel contour area to real area. Each pixel covers
                // (side/nImgH)*(side/nImgW).
                drop.dArea = (ImageParam.IMAGE_SIDE_LENGTH * dDropArea * ImageParam.IMAGE_SIDE_LENGTH) / (nImgH * nImgW);
                _startPoint.x = boundRect.x;
                _startPoint.y = boundRect.y;
                _endPoint.x = boundRect.x + boundRect.width;
                _endPoint.y = boundRect.y + boundRect.height;
                drop.dDiameter = shortSide;
                // Ranges from 0 up to 0.9 (0.9 for a square box). It comes from the box aspect
                // ratio, not from a true circularity measure.
                drop.dCircularity = 0.9 * shortSide / longSide;
                m_Drop.add(drop);

                // Draw rectangle in image
                Imgproc.rectangle(rawImg, _startPoint, _endPoint, _color);
            }
        }

        // Statistical results of image processing
        m_Percent = dTotalArea / (nImgW * nImgH);
        m_Num = nNum;
        // Density is the same droplet count as m_Num.
        m_Density = nNum;

        // Draw droplet contours
        Imgproc.drawContours(rawImg, contoursSmall, -1, _color);
        m_RltImg = rawImg;
    }

    /**
     * Image Converting: gray, threshold, Canny, dilate and erode
     *
     * @param srcImg
     *            raw image
     * @return Image after dilate and erode, or null if the threshold is too high
     */
    private Mat imageConver(Mat srcImg) {

        int imageHeight = srcImg.height();
        int imageWidth = srcImg.width();
        // Mat(rows, cols) is given width then height here. Each of these Mats is written by an
        // OpenCV call that reallocates it to the input size, so the swap has no effect.
        Mat canny = new Mat(imageWidth, imageHeight, CvType.CV_8UC1);
        Mat grayImg = new Mat(imageWidth, imageHeight, CvType.CV_8UC1);
        Mat thresImage = new Mat(imageWidth, imageHeight, CvType.CV_8UC1);
        int nThreshold = 0;

        // Convert to gray image
        Imgproc.cvtColor(srcImg, grayImg, Imgproc.COLOR_BGR2GRAY);

        // Get threshold by gray image
        nThreshold = Threshold.GetThreshold(16, ImageProc.calcHist(grayImg.getNativeObjAddr()));

        // Image exposure abnormal
        if (nThreshold > maxThreshold) {
            DebugLog.debug("ImageProce", " mThreshold > maxThreshold, mThreshold = " + nThreshold);
            return null;
        }
        // Pixels above nThreshold become 255.
        Imgproc.threshold(grayImg, thresImage, nThreshold, 255, Imgproc.THRESH_BINARY);

        /** Canny and Dilate/Erode */

        // use canny
        Imgproc.Canny(thresImage, canny, 16, 16 * 4, 3, false);
        grayImg.release();
        thresImage.release();
        // dilate then erode the edges to close small gaps
        Mat dilateEroded = dilateAndErode(canny, 1);
        canny.release();

        return dilateEroded;
    }

    /**
     * A morphological close: dilation then erosion with the default 3x3 kernel, iter times each.
     * An iter of 0 or less returns src itself, not a copy.
     */
    private Mat dilateAndErode(Mat src, int iter) {
        if (iter > 0) {
            int srcHeight = src.height();
            int srcWidth = src.width();
            Mat mErode = new Mat(srcWidth, srcHeight, CvType.CV_8UC1);
            Mat mDilate = new Mat(srcWidth, srcHeight, CvType.CV_8UC1);
            Point point = new Point();
            point.x = -1;
            point.y = -1;
            Imgproc.dilate(src, mDilate, new Mat(), point, iter);
            Imgproc.erode(mDilate, mErode, new Mat(), point, iter);
            mDilate.release();
            return mErode;
        }
        return src;
    }
}
