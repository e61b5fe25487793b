/*
 * Holds one photo of a test: where the file lies, its signed position on the strip, its row,
 * column and layer, and the counts and measures the image analysis fills in. dropletId holds the
 * photo's own row id in the droplet_image table, and curveId holds the id of the test it belongs
 * to; DropletDatabase fills both when storing or reading. The full file path is imagePath followed
 * by imageName, and a companion "mat" file path is derived from it.
 */
package com.dji.tools.droplet.coverage.model;

import com.dji.tools.droplet.utils.ImageUtils;
import com.dji.tools.image.ImageParam;

import java.util.Objects;

public class DropletImage {
    /**
     * Row id of the photo itself, 0 until insertImageInfo or readImage sets it; updateImageInfo
     * uses it as its key.
     */
    private int dropletId;
    /**
     * Row id of the owning test (Droplet2.dropletId); together with coords it locates a photo in
     * queryDropletId and deleteDropletImage.
     */
    private int curveId;
    private String curveName;
    /**
     * Both constructors that take a path replace this value.
     */
    private String imagePath = "hahahah";
    private String imageName;

    private int rowIndex;
    private int columnIndex;
    private int layerIndex;
    /**
     * Signed position along the strip; DropletPaths writes the sign into the file name, and
     * getImages sorts on it.
     */
    private int coords = 0;

    private int drops = 0;
    /**
     * Public, so analysis code can write them directly; resetCounts zeros these nine without
     * touching drops, the areas or coverage.
     */
    public int leftCount = 0;
    public int rightCount = 0;
    public int topCount = 0;
    public int bottomCount = 0;
    public int centerCount = 0;
    public int edgeCount = 0;
    public int cornerCount = 0;
    public int borderCount = 0;
    public int interiorCount = 0;
    private int dropsArea = 0;
    private int coverArea = 0;
    private double coverage = 0.0;
    private int density = 0;
    private float diameter = 0.0F;
    private int cv = 0;
    // Ball diameters at 10%, 50% and 90% of the cumulative droplet volume (DV10/DV50/DV90).
    private int dv1 = 0;
    private int dv5 = 0;
    private int dv9 = 0;


    public int getInteriorCount() {
        return interiorCount;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void resetCounts() {
        leftCount = 0;
        rightCount = 0;
        topCount = 0;
        bottomCount = 0;
        centerCount = 0;
        edgeCount = 0;
        cornerCount = 0;
        borderCount = 0;
        interiorCount = 0;
    }

    public void setCoverage(double coverage) {
        this.coverage = coverage;
    }

    public void setDiameter(float diameter) {
        this.diameter = diameter;
    }

    public DropletImage() {

    }

    public DropletImage(String imagePath, String imageName) {
        this.imagePath = imagePath;
        this.imageName = imageName;
    }

    /**
     * droplet2 must be non-null; its name and id are copied at this moment, so a later change of
     * the test's id does not reach this image.
     */
    public DropletImage(String imagePath, String imageName, Droplet2 droplet2, int coords) {
        this.imagePath = imagePath;
        this.imageName = imageName;
        curveName = droplet2.getCurveName();
        curveId = droplet2.getDropletId();
        this.coords = coords;
    }

    public void setDropletId(int dropletId) {
        this.dropletId = dropletId;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getDropletId() {
        return dropletId;
    }

    public void setCurveName(String curveName) {
        this.curveName = curveName;
    }

    public void setCurveId(int curveId) {
        this.curveId = curveId;
    }

    public int getCurveId() {
        return curveId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCoords(int coords) {
        this.coords = coords;
    }

    public String getCurveName() {
        return curveName;
    }

    public void setDrops(int drops) {
        this.drops = drops;
    }

    public void setDropsArea(int dropsArea) {
        this.dropsArea = dropsArea;
    }

    public String getImageName() {
        return imageName;
    }

    public void setCoverArea(int coverArea) {
        this.coverArea = coverArea;
    }

    public int getCoords() {
        return coords;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public float getCoordsRatio() {
        // E.g. coords 250 gives 2.5.
        return coords / 100f;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setCv(int cv) {
        this.cv = cv;
    }

    public String getImageFullPath() {
        // Plain concatenation, so imagePath must end with a separator;
        // DropletPaths.getDropletDirectory always ends with "/", e.g. ".../12/" plus "12+150.png".
        return imagePath + imageName;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public String getMatPath() {
        // ImageUtils derives it from the full path by adding "mat" before the extension.
        return ImageUtils.insertBeforeExtension(getImageFullPath(), "mat");
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public int getDrops() {
        return drops;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public int getDropsPercent() {
        // When the division is floating point, adding 0.5 before the int cast rounds a
        // non-negative quotient half up, e.g. 2.6 becomes 3; calculateDensityCv works on this
        // value.
        return (int) (drops / ImageParam.IMAGE_AREA + 0.5);
    }

    public void setBottomCount(int bottomCount) {
        this.bottomCount = bottomCount;
    }

    public int getDropsArea() {
        return dropsArea;
    }

    public void setCenterCount(int centerCount) {
        this.centerCount = centerCount;
    }

    public int getCoverArea() {
        return coverArea;
    }

    public void setEdgeCount(int edgeCount) {
        this.edgeCount = edgeCount;
    }

    public double getCoverage() {
        return coverage;
    }

    public void setCornerCount(int cornerCount) {
        this.cornerCount = cornerCount;
    }

    public int getDensity() {
        return density;
    }

    public void setBorderCount(int borderCount) {
        this.borderCount = borderCount;
    }

    public float getDiameter() {
        return diameter;
    }

    public void setInteriorCount(int interiorCount) {
        this.interiorCount = interiorCount;
    }

    public int getCv() {
        return cv;
    }

    public void setDv1(int dv1) {
        this.dv1 = dv1;
    }

    public int getDv1() {
        return dv1;
    }

    public void setDv5(int dv5) {
        this.dv5 = dv5;
    }

    public int getDv5() {
        return dv5;
    }

    public void setDv9(int dv9) {
        this.dv9 = dv9;
    }

    public int getDv9() {
        return dv9;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public void setRowIndex(int index) {
        this.rowIndex = index;
    }

    public void setColumnIndex(int index) {
        this.columnIndex = index;
    }

    public void setLayerIndex(int index) {
        this.layerIndex = index;
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getTopCount() {
        return topCount;
    }

    public int getBottomCount() {
        return bottomCount;
    }

    public int getCenterCount() {
        return centerCount;
    }

    public int getEdgeCount() {
        return edgeCount;
    }

    public int getCornerCount() {
        return cornerCount;
    }

    public int getBorderCount() {
        return borderCount;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DropletImage that = (DropletImage) o;

        // The photo's row id and its test's id both take part, so the same analysis stored twice
        // compares unequal.
        if (dropletId != that.dropletId) return false;
        if (curveId != that.curveId) return false;
        if (coords != that.coords) return false;
        if (drops != that.drops) return false;
        if (dropsArea != that.dropsArea) return false;
        if (coverArea != that.coverArea) return false;
        if (Double.compare(that.coverage, coverage) != 0) return false;
        if (density != that.density) return false;
        if (Float.compare(that.diameter, diameter) != 0) return false;
        // dv1, dv5 and dv9 are not compared either.
        if (cv != that.cv) return false;
        // imagePath, imageName and curveName may be null: the constructors without a curve leave
        // curveName null.
        if (!Objects.equals(imagePath, that.imagePath)) return false;
        if (!Objects.equals(imageName, that.imageName)) return false;
        return Objects.equals(curveName, that.curveName);
    }

    @Override
    public int hashCode() {
        int result = dropletId;
        result = 31 * result + curveId;
        // hashCode uses the same fields as equals, nulls included. The rowIndex, columnIndex,
        // layerIndex and the region counts are excluded from both.
        result = 31 * result + Objects.hashCode(imagePath);
        result = 31 * result + Objects.hashCode(imageName);
        result = 31 * result + Objects.hashCode(curveName);
        result = 31 * result + coords;
        result = 31 * result + drops;
        result = 31 * result + dropsArea;
        result = 31 * result + coverArea;
        // The double is folded into an int by XORing the high and low halves of its bits.
        long temp = Double.doubleToLongBits(coverage);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + density;
        // -0.0f != +0.0f is false, so both zeros hash to 0.
        result = 31 * result + (diameter != +0.0f ? Float.floatToIntBits(diameter) : 0);
        result = 31 * result + cv;
        return result;
    }

    @Override
    public String toString() {
        // Lists the ids, the file, the position and the main results; the region counts, indices
        // and dv values are left out.
        return "DropletImage{" +
                ", id=" + dropletId +
                ", curveId=" + curveId +
                ", curveName='" + curveName + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", imageName='" + imageName + '\'' +
                ", coords=" + coords +
                ", coverage=" + coverage +
                ", cv=" + cv +
                ", density=" + density +
                ", diameter=" + diameter +
                ", drops=" + drops +
                ", dropsArea=" + dropsArea +
                '}';
    }
}
