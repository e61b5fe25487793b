// droplet_process: the app's native analysis library (JNI, OpenCV).
// - DropletHelper.native_drolplet_process_yellow: finds the blue/dark stains on yellow
//   water-sensitive paper, draws their outlines into the output Mat and returns one
//   Droplet(diameter, area) per stain, in pixels.
// - DropletHelper.native_get_image_circle: the most prominent circle {cx, cy, r}, in the
//   scale of the image resized by ImageParam.IMAGE_RESIZE (the caller divides by it).
// - ImageProc.calcHist: 256-bin histogram of an 8-bit grey Mat.
#include <jni.h>
#include <cmath>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

static const int IMAGE_RESIZE = 4;   // ImageParam.IMAGE_RESIZE
static const double MIN_CONTRAST = 40; // paper level minus threshold below which nothing is a stain

extern "C" JNIEXPORT jobject JNICALL
Java_com_dji_tools_image_DropletHelper_native_1drolplet_1process_1yellow(
        JNIEnv *env, jclass, jlong matAddr, jlong outMatAddr) {
    cv::Mat &src = *(cv::Mat *) matAddr;
    cv::Mat &out = *(cv::Mat *) outMatAddr;

    jclass listClass = env->FindClass("java/util/ArrayList");
    jobject list = env->NewObject(listClass, env->GetMethodID(listClass, "<init>", "()V"));
    jmethodID add = env->GetMethodID(listClass, "add", "(Ljava/lang/Object;)Z");
    jclass dropletClass = env->FindClass("com/dji/tools/image/Droplet");
    jmethodID newDroplet = env->GetMethodID(dropletClass, "<init>", "(DD)V");
    if (src.empty()) return list;

    // Yellow paper is bright in red, blue and dark stains are not: work on the red channel.
    cv::Mat red;
    if (src.channels() >= 3) cv::extractChannel(src, red, 2);
    else src.convertTo(red, CV_8U);
    cv::GaussianBlur(red, red, cv::Size(3, 3), 0);

    // Otsu splits stains from paper; on a blank paper it would only split noise, so the
    // threshold must lie well below the paper level.
    cv::Mat mask;
    double t = cv::threshold(red, mask, 0, 255, cv::THRESH_BINARY_INV | cv::THRESH_OTSU);
    double paper = cv::mean(red, ~mask)[0];
    if (paper - t < MIN_CONTRAST) return list;

    // Each 8-connected blob is one stain; its area is its pixel count.
    cv::Mat labels, stats, centroids;
    int n = cv::connectedComponentsWithStats(mask, labels, stats, centroids, 8, CV_32S);
    for (int i = 1; i < n; i++) {
        double area = stats.at<int>(i, cv::CC_STAT_AREA);
        double diameter = std::sqrt(4.0 * area / CV_PI); // equivalent circle diameter
        jobject d = env->NewObject(dropletClass, newDroplet, (jdouble) diameter, (jdouble) area);
        env->CallBooleanMethod(list, add, d);
        env->DeleteLocalRef(d);
    }

    // Outline every stain in red on the result image.
    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(mask, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_NONE);
    if (!out.empty()) cv::drawContours(out, contours, -1, cv::Scalar(0, 0, 255), 1);
    return list;
}

extern "C" JNIEXPORT jdoubleArray JNICALL
Java_com_dji_tools_image_DropletHelper_native_1get_1image_1circle(JNIEnv *env, jclass, jlong matAddr) {
    cv::Mat &src = *(cv::Mat *) matAddr;
    if (src.empty()) return nullptr;
    cv::Mat grey;
    if (src.channels() >= 3) cv::cvtColor(src, grey, cv::COLOR_BGR2GRAY);
    else grey = src;
    cv::medianBlur(grey, grey, 5);

    // Circles come sorted by accumulator votes: the first is the most prominent.
    std::vector<cv::Vec3f> circles;
    int side = std::min(grey.rows, grey.cols);
    cv::HoughCircles(grey, circles, cv::HOUGH_GRADIENT, 1, side / 4.0, 100, 30, side / 8, side / 2);
    if (circles.empty()) return nullptr;

    // Found on the image itself; scaled up by IMAGE_RESIZE as the caller divides by it.
    jdouble v[3] = {circles[0][0] * (double) IMAGE_RESIZE, circles[0][1] * (double) IMAGE_RESIZE,
                    circles[0][2] * (double) IMAGE_RESIZE};
    jdoubleArray result = env->NewDoubleArray(3);
    env->SetDoubleArrayRegion(result, 0, 3, v);
    return result;
}

extern "C" JNIEXPORT jintArray JNICALL
Java_com_dji_tools_droplet_widget_ImageProc_calcHist(JNIEnv *env, jclass, jlong matAddr) {
    cv::Mat &grey = *(cv::Mat *) matAddr;
    jint hist[256] = {0};
    for (int y = 0; y < grey.rows; y++) {
        const uchar *row = grey.ptr<uchar>(y);
        for (int x = 0; x < grey.cols * grey.channels(); x++) hist[row[x]]++;
    }
    jintArray result = env->NewIntArray(256);
    env->SetIntArrayRegion(result, 0, 256, hist);
    return result;
}
