/*
 * Holds everything recorded about one spray test: the strip length and sample spacing, weather and
 * flight settings, pesticide and operator notes, tags, file names, and the three coefficients of
 * variation computed from its photos. DropletDatabase writes each field to one row of the droplet
 * table, with dropletId serving as that row's _id. Numeric fields defaulting to -1 mark values not
 * yet entered, and dropletId -1 marks a test not yet stored. copyDroplet, which clone also
 * returns, gives a separate object with new strings but the same tag list.
 */
package com.dji.tools.droplet.coverage.model;

import android.text.TextUtils;

import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.UnitUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Droplet2 implements Serializable, Cloneable {
    /**
     * Stays -1 until the caller sets the row id; DropletUtils.calculateDroplet skips tests still
     * at -1, and DropletPaths builds folder and file names from this value.
     */
    private int dropletId = -1;
    /**
     * Kept in hundredths of the unit that UnitUtils.convertLength takes:
     * getFormattedExamPlaceLength divides by 100, so 600 becomes 6.0 before conversion, and
     * intervalSpace 50 likewise becomes 0.5.
     */
    private int examPlaceLength = 600;
    private int intervalSpace = 50;
    private String curveName = "";
    private String dropletPath;
    private String imageName;
    private String imagePath;
    private String remark = "";
    private String thumbnailPath;
    /**
     * -1 here and in windSpeed, flyingSpeed, flyingAltitude and dropletNumber is the not-entered
     * default; flow and sprayedPesticide start at 0 instead.
     */
    private float temp = -1;
    private int dropletCount = -1;// humidity in %, despite the name
    private float windSpeed = -1;
    private float flyingSpeed = -1;
    private float flyingAltitude = -1;
    private int dropletNumber = -1;
    private float flow = 0;
    private float sprayedPesticide = 0;
    private float testPaperLocateHeight;//试纸放置高度
    private float airlineOffset;//航线偏移
    /**
     * Set only through setCurveType(String), which parses the text.
     */
    private int curveType;
    private String curveDescription;
    private String pesticideName;
    private String pesticideNote;
    private String pesticideCode;
    private String operatorName;
    private String dropletRemark;
    private int sampleIndex = -1;
    private int pointIndex = -1;
    /**
     * getTags hands out this list itself, and readDroplet adds the stored tags to it.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Stored in the droplet_group column.
     */
    private int group = -1;

    public float getTestPaperLocateHeight() {
        return testPaperLocateHeight;
    }

    public String getFormattedTestPaperLocateHeight() {
        // Unlike the strip length and spacing, the height is converted as it stands, without
        // dividing by 100.
        return FormatUtils.floatFormat(UnitUtils.convertLength(getTestPaperLocateHeight()), 1);
    }

    public String getCurveDescription() {
        return curveDescription;
    }

    public String getImagePath() {
        return imagePath;
    }

    public float getAirlineOffset() {
        return airlineOffset;
    }

    public int getExamPlaceLength() {
        return examPlaceLength;
    }

    public String getFormattedExamPlaceLength() {
        return FormatUtils.floatFormat(UnitUtils.convertLength(examPlaceLength / 100f), 1);
    }

    public String getFormattedIntervalSpace() {
        return FormatUtils.floatFormat(UnitUtils.convertLength(intervalSpace / 100f), 1);
    }

    public int getIntervalSpace() {
        return intervalSpace;
    }

    public float getFlow() {
        return flow;
    }

    public float getSprayedPesticide() {
        return sprayedPesticide;
    }

    /**
     * DropletUtils.calculateStatistics sets it to false; it is stored as 1 or 0.
     */
    private boolean calculated = false;
    /**
     * Percent coefficients of variation; calculateStatistics sets coverCv and densityCv, or NaN
     * for a test without photos.
     */
    private double dropletCv = 0;
    private double coverCv = 0;
    private double densityCv = 0;

    public Droplet2 copyDroplet() throws CloneNotSupportedException {
        // super.clone copies every field value, so only the reference fields are handled below.
        Droplet2 droplet2 = (Droplet2) super.clone();
        if (!TextUtils.isEmpty(curveName)) {
            // Non-empty strings get a new String object with the same text; empty or null ones
            // keep the copied reference.
            droplet2.curveName = new String(curveName);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            droplet2.imagePath = new String(imagePath);
        }
        if (!TextUtils.isEmpty(remark)) {
            droplet2.remark = new String(remark);
        }
        if (!TextUtils.isEmpty(dropletPath)) {
            droplet2.dropletPath = new String(dropletPath);
        }
        if (!TextUtils.isEmpty(imageName)) {
            droplet2.imageName = new String(imageName);
        }
        if (!TextUtils.isEmpty(thumbnailPath)) {
            droplet2.thumbnailPath = new String(thumbnailPath);
        }
        if (!TextUtils.isEmpty(curveDescription)) {
            droplet2.curveDescription = new String(curveDescription);
        }
        if (!TextUtils.isEmpty(pesticideName)) {
            droplet2.pesticideName = new String(pesticideName);
        }
        if (!TextUtils.isEmpty(pesticideNote)) {
            droplet2.pesticideNote = new String(pesticideNote);
        }
        if (!TextUtils.isEmpty(pesticideCode)) {
            droplet2.pesticideCode = new String(pesticideCode);
        }
        if (!TextUtils.isEmpty(operatorName)) {
            droplet2.operatorName = new String(operatorName);
        }
        if (!TextUtils.isEmpty(dropletRemark)) {
            droplet2.dropletRemark = new String(dropletRemark);
        }
        // The tag list is assigned, not copied, so adding a tag to the copy also adds it to the
        // original.
        droplet2.tags = tags;
        return droplet2;
    }

    public void setDropletCv(double dropletCv) {
        this.dropletCv = dropletCv;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public void setDropletId(int dropletId) {
        this.dropletId = dropletId;
    }

    public void setCurveName(String curveName) {
        this.curveName = curveName;
    }

    public void setCalculated(boolean calculated) {
        this.calculated = calculated;
    }

    public boolean isCalculated() {
        return calculated;
    }

    public double getDropletCv() {
        return dropletCv;
    }

    public void setCoverCv(double coverCv) {
        this.coverCv = coverCv;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setDropletCount(int humidity) {
        this.dropletCount = humidity;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getCoverCv() {
        return coverCv;
    }

    public void setDensityCv(double densityCv) {
        this.densityCv = densityCv;
    }

    public void setFlyingAltitude(float flyingAltitude) {
        this.flyingAltitude = flyingAltitude;
    }

    public void setDropletNumber(int dropletNumber) {
        this.dropletNumber = dropletNumber;
    }

    public void setDropletPath(String path) {
        this.dropletPath = path;
    }

    public double getDensityCv() {
        return densityCv;
    }

    public void setFlyingSpeed(float flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
    }

    public void setSampleIndex(int sampleIndex) {
        this.sampleIndex = sampleIndex;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getDropletId() {
        return dropletId;
    }

    public void setTestPaperLocateHeight(float testPaperLocateHeight) {
        this.testPaperLocateHeight = testPaperLocateHeight;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getCurveName() {
        return curveName;
    }

    public void setAirlineOffset(float airlineOffset) {
        this.airlineOffset = airlineOffset;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setCurveType(String curveType) {
        try {
            // Integer.valueOf throws NumberFormatException on text such as "abc" or on null, which
            // is the input that ends in 192.
            this.curveType = Integer.valueOf(curveType);
        } catch (Exception e) {
            // 解析失败时使用默认曲线类型
            this.curveType = 192;
        }
    }

    public String getRemark() {
        return remark;
    }

    public void setFlow(float flow) {
        this.flow = flow;
    }

    public void setExamPlaceLength(int examPlaceLength) {
        this.examPlaceLength = examPlaceLength;
    }

    public void setPesticideName(String pesticideName) {
        this.pesticideName = pesticideName;
    }

    public String getDropletPath() {
        return dropletPath;
    }

    public void setSprayedPesticide(float sprayedPesticide) {
        this.sprayedPesticide = sprayedPesticide;
    }

    public void setIntervalSpace(int intervalSpace) {
        this.intervalSpace = intervalSpace;
    }

    public void setPesticideNote(String pesticideNote) {
        this.pesticideNote = pesticideNote;
    }

    public String getImageName() {
        return imageName;
    }

    public void setPesticideCode(String pesticideCode) {
        this.pesticideCode = pesticideCode;
    }

    public float getTemp() {
        return temp;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public int getDropletCount() {
        return dropletCount;
    }

    public void setDropletRemark(String dropletRemark) {
        this.dropletRemark = dropletRemark;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public void setCurveDescription(String curveDescription) {
        this.curveDescription = curveDescription;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getCurveType() {
        return curveType;
    }

    public int getDropletNumber() {
        return dropletNumber;
    }

    public String getPesticideName() {
        return pesticideName;
    }

    public float getFlyingAltitude() {
        return flyingAltitude;
    }

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public String getPesticideNote() {
        return pesticideNote;
    }

    public String getPesticideCode() {
        return pesticideCode;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getSampleIndex() {
        return sampleIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public String getDropletRemark() {
        return dropletRemark;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getGroup() {
        return group;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the copyDroplet result, so clone gives the same copy with its shared tag list.
        return copyDroplet();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Droplet2 that = (Droplet2) o;

        // dropletId is compared too, so two tests with the same settings but different rows are
        // unequal.
        if (dropletId != that.dropletId) return false;
        if (examPlaceLength != that.examPlaceLength) return false;
        if (intervalSpace != that.intervalSpace) return false;
        // temp, windSpeed, flyingSpeed, flow and sprayedPesticide use ==, under which NaN never
        // matches NaN; flyingAltitude and the three CVs use compare, under which NaN matches NaN
        // but 0.0 and -0.0 differ.
        if (temp != that.temp) return false;
        if (dropletCount != that.dropletCount) return false;
        if (windSpeed != that.windSpeed) return false;
        if (curveType != that.curveType) return false;
        if (dropletNumber != that.dropletNumber) return false;
        if (Float.compare(that.flyingAltitude, flyingAltitude) != 0) return false;
        if (flyingSpeed != that.flyingSpeed) return false;
        if (sampleIndex != that.sampleIndex) return false;
        if (pointIndex != that.pointIndex) return false;
        if (Double.compare(that.dropletCv, dropletCv) != 0) return false;
        if (Double.compare(that.coverCv, coverCv) != 0) return false;
        if (Double.compare(that.densityCv, densityCv) != 0) return false;
        // null and "" count as the same curve name: the check is skipped when both are empty, and
        // otherwise a null side matches only an empty other side; e.g. null and "" are equal, "a"
        // and null are not.
        if ((!TextUtils.isEmpty(curveName) || !TextUtils.isEmpty(that.curveName)) &&
                (curveName != null ? !curveName.equals(that.curveName) : !TextUtils.isEmpty(that.curveName)))
            return false;
        // dropletPath counts only when both curve names are non-empty; with either name empty,
        // different paths do not make the tests unequal.
        if ((!TextUtils.isEmpty(curveName) && !TextUtils.isEmpty(that.curveName)) && (dropletPath != null ? !dropletPath.equals(that.dropletPath) : that.dropletPath != null))
            return false;
        if (imagePath != null ? !imagePath.equals(that.imagePath) : that.imagePath != null)
            return false;
        if (remark != null ? !remark.equals(that.remark) : that.remark != null) return false;
        if (imageName != null ? !imageName.equals(that.imageName) : that.imageName != null)
            return false;
        if (thumbnailPath != null ? !thumbnailPath.equals(that.thumbnailPath) : that.thumbnailPath != null)
            return false;
        if (curveDescription != null ? !curveDescription.equals(that.curveDescription) : that.curveDescription != null)
            return false;
        if (pesticideName != null ? !pesticideName.equals(that.pesticideName) : that.pesticideName != null)
            return false;
        if (pesticideNote != null ? !pesticideNote.equals(that.pesticideNote) : that.pesticideNote != null)
            return false;
        if (pesticideCode != null ? !pesticideCode.equals(that.pesticideCode) : that.pesticideCode != null)
            return false;
        if (operatorName != null ? !operatorName.equals(that.operatorName) : that.operatorName != null)
            return false;
        if (dropletRemark != null ? !dropletRemark.equals(that.dropletRemark) : that.dropletRemark != null)
            return false;
        if (flow != that.flow) return false;
        // testPaperLocateHeight, airlineOffset, tags, group and calculated are not compared, so
        // tests differing only in these are equal.
        return sprayedPesticide == that.sprayedPesticide;
    }

    /** Hashes fields that equals compares as they are, so equal records hash alike. */
    @Override
    public int hashCode() {
        // E.g. dropletId 3 with the defaults 600 and 50 gives (3 * 31 + 600) * 31 + 50 = 21533.
        int result = dropletId;
        result = 31 * result + examPlaceLength;
        result = 31 * result + intervalSpace;
        return result;
    }

    @Override
    public String toString() {
        // Only the numeric setup values are listed; ids, names, tags and statistics are left out.
        return "{" +
                "testPaperLocateHeight=" + testPaperLocateHeight +
                ", airlineOffset=" + airlineOffset +
                ", examPlaceLength=" + examPlaceLength +
                ", intervalSpace=" + intervalSpace +
                ", temp=" + temp +
                ", windSpeed=" + windSpeed +
                ", flyingSpeed=" + flyingSpeed +
                ", flyingAltitude=" + flyingAltitude +
                ", flow=" + flow +
                ", sprayed_pesticide=" + sprayedPesticide +
                '}';
    }
}
