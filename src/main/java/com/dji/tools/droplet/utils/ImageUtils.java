/*
 * Helpers for the camera screen and captured photos: rotation and preview-size math for the legacy
 * android.hardware.Camera API, bitmap decoding, compression and saving, background task runners
 * and recursive file deletion. The methods are static, and the only shared state is retryCount,
 * which createBitmapSafely uses to bound its own recursion. runImageAnalysis and runWithProgress
 * start a worker thread through TaskRunnable, which hands progress dismissal and the finish
 * callback back to the caller's Handler. scaleAndSaveImage chains decodeSampledBitmap, which
 * shrinks the image by a sample size computed for a 500 by 500 target, into saveBitmapToFile.
 */
package com.dji.tools.droplet.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.module.camera.CameraHolder;
import com.dji.tools.droplet.module.crop.CropLauncher;
import com.dji.tools.droplet.widget.ImageRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ImageUtils {

	/**
	 * Folder under the external storage root; it ends in a separator, so a file name can be
	 * appended directly.
	 */
	public static final String graphicPath = Environment.getExternalStorageDirectory().getPath() + "/DJI/graphic/";


	/**
	 * Returns the clockwise rotation for Camera.setDisplayOrientation, given the screen rotation
	 * in degrees. A back camera with sensor orientation 90 and the screen at 90 gives (90 - 90 +
	 * 360) % 360 = 0. A front camera with orientation 270 and the screen at 0 gives 270, which is
	 * then mirrored to (360 - 270) % 360 = 90.
	 */
	public static int cameraDisplayOrientation(int degrees, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * If min > max, a value above max gives max and any other value gives min.
	 */
	public static int clamp(int value, int min, int max) {
		if (value > max) {
			return max;
		}
		return value < min ? min : value;
	}
	/**
	 * Maps the display's Surface rotation constant to degrees; any other value yields 0.
	 */
	public static int getScreenRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}



	/**
	 * Passes a 500 by 500 target to CommonUtils.calculateInSampleSize, so the options must already
	 * hold outWidth and outHeight from a bounds-only decode.
	 */
	public static int calculateSampleSize(BitmapFactory.Options opts) {
		return CommonUtils.calculateInSampleSize(opts, 500, 500);
	}
	
	/**
	 * Shared by all calls; it counts the recursive retries of createBitmapSafely.
	 */
	static int retryCount = 0;
	
	/**
	 * After an OutOfMemoryError it frees memory and retries, for at most one retry; it returns
	 * null if every try fails. The counter is reset on every exit.
	 */
	public static Bitmap createBitmapSafely(int bmpWidth, int bmpHeight, Bitmap.Config config) {
		Bitmap bitmap = null;
		// Reached only from a recursive call after two failures, so no third attempt is made and
		// null is returned.
		if (retryCount >= 2) {
			retryCount = 0;
			return bitmap;
		}
		try {
			bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, config);
		} catch (OutOfMemoryError e) {
			System.gc();
			System.runFinalization();
			retryCount += 1;
			bitmap = createBitmapSafely(bmpWidth, bmpHeight, config);
		}
		retryCount = 0;
		return bitmap;
	}
	

	/**
	 * Decodes the file twice. The first pass reads only the dimensions, and the second decodes
	 * pixels at the computed sample size, so the full-size image is never loaded.
	 */
	public static Bitmap decodeSampledBitmap(File imgFile) {
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap result = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		// result is null when the file cannot be decoded; it is returned as is.
		if (result != null) DebugLog2.log("result: width=" + result.getWidth() + ",height=" + result.getHeight());
		return result;
	}



    private static Point getScreenSize(Activity activity, Point outSize) {
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize;
    }

	/**
	 * Picks the camera size whose height is closest to the shorter screen side, preferring sizes
	 * whose width/height ratio is within 0.001 of targetRatio. Example: a 1080x1920 screen gives a
	 * target of 1080; with sizes 1920x1080 and 1280x720 and targetRatio 1920/1080, both match the
	 * ratio and 1920x1080 wins with a difference of 0 against 360. The strict comparison keeps the
	 * earlier size on ties, and an empty list yields null.
	 */
	public static Camera.Size getOptimalPreviewSize(Activity currentActivity, List<Camera.Size> sizes, double targetRatio) {
		// Tolerance for matching the aspect ratio.
		final double ASPECT_TOLERANCE = 0.001;
		if (sizes == null) return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		Point point = getScreenSize(currentActivity, new Point());
		int targetHeight = Math.min(point.x, point.y);
		// Try to find an size match aspect ratio and size.
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// No size matches the aspect ratio; ignore the requirement.
		if (optimalSize == null) {
			Log.w("Util", "No preview size match the aspect ratio");
			// Reset so the fallback pass compares every size from scratch.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Adds "_" plus insert before the last dot, so "img/photo.jpg" with "small" gives
	 * "img/photo_small.jpg". The last dot anywhere in the string is used, even one in a directory
	 * name; a null, empty or dotless path comes back unchanged.
	 */
	public static String insertBeforeExtension(final String path, String insert){
		if ( path != null && path.length()>0) {
			int dot = path.lastIndexOf('.');
			if ((dot >-1) && (dot < path.length())) {
				return path.substring(0, dot) + "_" + insert + path.substring(dot);
			}
		}
		return path;
	}



	/**
	 * Starts cropping the image, writing the result back to the same URI.
	 *
	 * @param activity
	 * @param sourceUri
	 */
	public static void cropImage(Activity activity, Uri sourceUri) {
		CropLauncher.of(sourceUri, sourceUri).prepare().start(activity);
	}

	/**
	 * Broadcast as a new picture is available.
	 *
	 * @param context
	 * @param uri     The picture uri
	 */
	public static void broadcastNewPicture(Context context, Uri uri) {
		// Two intents carry the same URI, one with the Camera constant action and one with a
		// literal action string.
		context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
		context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
	}

	public static void runInBackground(final Context context, final Runnable task) {
		// The task runs on a new thread without a handler, so nothing is posted back when it ends.
		new Thread(new TaskRunnable(task)).start();
	}


	public static void runImageAnalysis(final Context context, final Runnable onFinished,
	                                    final Handler handler, DropletImage image, int coverageId){
		// Without a handler the analysis runs on a bare thread with no progress dialog, and
		// onFinished is never run. With a handler, a progress dialog that cannot be cancelled
		// shows the analyzing message until the task ends.
		ImageRunnable imageRunnable = new ImageRunnable(context,image, coverageId, 0);
		if (handler == null) {
			runInBackground(context,imageRunnable);
		} else {
			runWithProgress(context, null, context.getResources().getString(R.string.crop_analyzing),imageRunnable, onFinished, handler);
		}
	}
	/**
	 * Call this on the UI thread or another Looper thread, because it shows a dialog. The handler
	 * should belong to that thread, since dismissal and onFinished are posted to it.
	 */
	public static void runWithProgress(
			final Context context, final String title, final String message,
			final Runnable task, final Runnable onFinished, final Handler handler) {
		ProgressDialog progress = ProgressDialog.show(context, title, message, true, false);
		new Thread(new TaskRunnable(task, onFinished, progress, handler)).start();
	}

	/**
	 * Runs a task on a worker thread, then uses the handler to dismiss the progress dialog and run
	 * onFinished on the handler's thread.
	 */
	public static class TaskRunnable implements Runnable {

		private final Runnable task;
		private final Runnable onFinished;
		private final ProgressDialog progressDialog;
		private final Handler handler;

		/**
		 * Plain form: there is no dialog, callback or handler, so run only executes the task.
		 */
		public TaskRunnable(Runnable task) {
			progressDialog=null;
			this.task = task;
			this.onFinished = null;
			this.handler = null;
		}
		public TaskRunnable(Runnable task, Runnable onFinished, ProgressDialog progressDialog,Handler handler) {
			this.progressDialog = progressDialog;
			this.task = task;
			this.onFinished = onFinished;
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				task.run();
			} finally {
				// The dismissal is posted from finally, so the dialog closes even if the task
				// throws; the exception still propagates on the worker thread.
				if (handler != null) handler.post(dismissRunnable);
			}
		}

		/**
		 * The dialog and callback are read when this runs. onFinished is posted again rather than
		 * called directly, so it runs in a later handler message, after the dismissal.
		 */
		private final Runnable dismissRunnable = new Runnable() {
			@Override
			public void run() {
				if (null != progressDialog && progressDialog.getWindow() != null) {
					progressDialog.dismiss();
				}
				if (onFinished != null) handler.post(onFinished);
			}
		};
	}


	/**
	 * Writes a JPEG at the given quality (0 to 100) to out and returns the result of compress; any
	 * exception is printed and becomes false. The stream stays open for the caller.
	 */
	public static boolean compressBitmap(Bitmap bitmap, int quality, OutputStream out) {
		try {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Any failure, a missing bitmap included, reaches the caller as an IOException.
	 */
	public static void saveBitmapToFile(Bitmap bitmap,File file) throws IOException {

		try {
			// Compresses at quality 100 into memory first, so the target file is opened only once
			// the whole JPEG exists; try-with-resources closes the file stream even if the write
			// fails.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] photoBytes = baos.toByteArray();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(photoBytes);
				fos.flush();
			}
			baos.close();
		} catch (Exception e) {
			throw new IOException(e);
		}

	}

	/**
	 * Deletes any existing file first so that a fresh one is written. If compression or writing
	 * fails, the partial file is deleted, except when the file could not be opened. Errors are
	 * only logged, and the method returns nothing.
	 */
	public static void saveBitmap(Bitmap bitmap,String name) {
		DebugLog.info("Util", " saveing  bitmap,path = " + name);
		File f = new File(name);
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			if (!compressBitmap(bitmap, 100, out)) throw new IOException("compress failed");
			out.flush();
			out.close();
			DebugLog.debug("Util", "save bitmap success");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DebugLog.debug("Util", "save bitmap failed ,FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			f.delete();
			DebugLog.debug("Util", "save bitmap failed ,IOException");
		}

	}
	/**
	 * Fills the matrix to map camera driver coordinates to view pixels: mirror for front cameras,
	 * rotate by the display orientation, scale 2000 units onto the view size, then move the origin
	 * to the center. The post calls apply in that order. Example: with width 1000, height 500, no
	 * mirror and rotation 0, driver point (1000, 1000) becomes (500, 250) after scaling and (1000,
	 * 500), the bottom-right corner, after the shift.
	 */
	public static void buildFocusMatrix(Matrix matrix ,boolean mirror, int displayOrientation, int width, int height){
		matrix.setScale(mirror ? -1f : 1f, 1f);

		// This is the value for android.hardware.Camera.setDisplayOrientation.
		matrix.postRotate(displayOrientation);
		// Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
		// UI coordinates range from (0, 0) to (width, height).
		matrix.postScale(width/ 2000f, height/ 2000f);
		matrix.postTranslate(width/ 2f, height/ 2f);
	}
	/**
	 * Rounds each edge to the nearest int into the rect the caller supplies. Halves round up, so
	 * 1.5 gives 2 and -1.5 gives -1.
	 */
	public static void rectFToRect(RectF rectF, Rect rect) {
		rect.left = Math.round(rectF.left);
		rect.top = Math.round(rectF.top);
		rect.right = Math.round(rectF.right);
		rect.bottom = Math.round(rectF.bottom);
	}


	/**
	 * Decodes a sampled bitmap from one file and saves it as JPEG to another.
	 * @param originalImg the file to decode
	 * @param sampledImg the file to write
	 */
	public static void scaleAndSaveImage(File originalImg,File sampledImg) throws IOException {
		// A file that cannot be decoded yields a null bitmap, which saveBitmapToFile reports as an
		// IOException.
		Bitmap scaledBitmap = decodeSampledBitmap(originalImg);
		saveBitmapToFile(scaledBitmap, sampledImg);
	}

	/**
	 * Creates the directory and any missing parents; an existing path is left as it is.
	 */
	public static void ensureDirectory(String path) {
		File output = new File(path);
		if (!output.exists()) {
			output.mkdirs();
		}
	}

	/**
	 * Throws whether or not JVM assertions are enabled, unlike the assert statement.
	 */
	public static void checkAssertion(boolean b) {
		if (!b) {
			throw new AssertionError();
		}
	}

	public static boolean supportsMeteringAreas(Camera.Parameters params){
		return params.getMaxNumMeteringAreas() > 0;
	}

	/**
	 * A null list gives false; items are matched with equals.
	 */
	public static boolean listContains(final String item, final List<String> list) {
		return list != null && (list.indexOf(item) >= 0);
	}

	/**
	 * Camera-relative rotation for a device angle from OrientationEventListener, expected in
	 * 0..359; an unknown angle gives 0. A back camera with orientation 90 and angle 90 gives (90 +
	 * 90) % 360 = 180. A front camera with orientation 270 and angle 90 gives (270 - 90 + 360) %
	 * 360 = 180. cameraId indexes the array held by CameraHolder.
	 */
	public static int cachedCameraOrientation(int cameraId, int angle){
		if(angle == OrientationEventListener.ORIENTATION_UNKNOWN){
			return 0;
		}
		// Calculate the screen relative orientation.
		Camera.CameraInfo info = CameraHolder.getInstance().getCameraInfos()[cameraId];
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation - angle + 360) % 360;
		} else {
			return (info.orientation + angle) % 360;
		}
	}
	/**
	 * Requires at least one focus area and FOCUS_MODE_AUTO among the supported modes; a null mode
	 * list gives false through listContains.
	 */
	public static boolean supportsAutoFocus(Camera.Parameters params){
		return params.getMaxNumFocusAreas() > 0 &&
				listContains(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
	}

	/**
	 * Returns false for a missing path. Otherwise it deletes a file directly, or a directory
	 * recursively.
	 */
	public static boolean deletePath(String absolutePath) {
		File file = new File(absolutePath);
		if (!file.exists()) {
			return false;
		}
		if (file.isFile()) {
			return deleteFile(absolutePath);
		} else {
			return deleteDirectory(absolutePath);
		}

	}

	public static boolean deleteFile(String absoluteFilePath) {
		boolean flag = false;
		File file = new File(absoluteFilePath);
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * Deletion stops at the first child that fails; the remaining children and the directory stay
	 * in place, and false is returned. If listFiles returns null, the loop is skipped and only the
	 * directory itself is deleted, which fails if it is not empty.
	 */
	public static boolean deleteDirectory(String dir) {
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File dirFile = new File(dir);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) { // 删除子文件
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			} else { // 删除子目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		// 删除当前目录
		return dirFile.delete();
	}
}
