/*
 * Pairs a bitmap with a rotation in degrees and derives the size the image takes once rotated,
 * plus a matrix that turns it about its center into that rotated frame.
 */
package com.dji.tools.droplet.module.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatedBitmap {
	private int rotation;

	private Bitmap bitmap;

	public RotatedBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		this.rotation = rotation % 360;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * Moves the bitmap center to the origin, rotates, then shifts to the center of the rotated
	 * frame; e.g. 400x300 at 90 degrees translates by (-200,-150), rotates, then translates by
	 * (150,200).
	 */
	public Matrix createTransformMatrix() {
		Matrix matrix = new Matrix();
		if ((this.bitmap != null) && (this.rotation != 0)) {
			int cropWidth = this.bitmap.getWidth();
			int cropHeight = this.bitmap.getHeight();

			matrix.preTranslate(-(cropWidth / 2), -(cropHeight / 2));
			matrix.postRotate(this.rotation);

			// 位移回中心
			matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
		}
		return matrix;
	}

	public boolean isRotatedQuarterTurn() {
		// An odd quarter count swaps width and height: 90 gives 1, 270 gives 3 and -90 gives -1,
		// all true, while 180 gives 2, false.
		int quarterParity = (this.rotation / 90) % 2;
		boolean rotated = false;
		if (quarterParity != 0) {
			rotated = true;
		}
		return rotated;
	}

	public int getDisplayHeight() {
		if (this.bitmap == null) {
			return 0;
		}
		return isRotatedQuarterTurn() ? this.bitmap.getWidth() : this.bitmap.getHeight();
	}

	public int getDisplayWidth() {
		if (this.bitmap == null) {
			return 0;
		}
		return isRotatedQuarterTurn() ? this.bitmap.getHeight() : this.bitmap.getWidth();
	}

	public void recycle() {
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}
}
