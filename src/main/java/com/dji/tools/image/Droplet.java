/*
 * Holds the measurements of one droplet. Diameter and area come in through the constructor, while
 * circularity, ball diameter and volume factor start at 0 and are filled in later through the
 * setters. The getters read back the same public fields.
 */
package com.dji.tools.image;

public class Droplet
{
    /**
     * Default values are 0; the native code builds these objects through the (diameter, area)
     * constructor, so its signature forms part of its contract.
     */
    public double dDiameter;
    public double dArea;
    public double dCircularity;
    public int ballDiam;
    public int volumeFactor;

    public int getBallDiam() {
        return ballDiam;
    }

    public int getVolumeFactor() {
        return volumeFactor;
    }

    public double getdArea() {
        return dArea;
    }

    public double getdCircularity() {
        return dCircularity;
    }

    public double getdDiameter() {
        return dDiameter;
    }

    public Droplet()
    {

        dArea = 0;
        dCircularity = 0;
        ballDiam = 0;
        volumeFactor = 0;
        dDiameter = 0;

    }

    /**
     * The first argument is the diameter and the second the area, so swapping them silently stores
     * each value in the other field.
     */
    public Droplet(double _dDiamter, double _dArea)
    {

        dArea = _dArea;
        dCircularity = 0;
        ballDiam = 0;
        volumeFactor = 0;
        dDiameter = _dDiamter;
    }

    public void setBallDiam(int ballDiam) {
        this.ballDiam = ballDiam;
    }

    public void setVolumeFactor(int volumeFactor) {
        this.volumeFactor = volumeFactor;
    }

    public void setdArea(double dArea) {
        this.dArea = dArea;
    }

    public void setdCircularity(double dCircularity) {
        this.dCircularity = dCircularity;
    }

    public void setdDiameter(double dDiameter) {
        this.dDiameter = dDiameter;
    }


    @Override
    public String toString() {
        // Only ballDiam is reported, so a droplet with ballDiam 12 prints "12" whatever its
        // diameter or area.
        return Integer.toString(ballDiam);
    }
}
