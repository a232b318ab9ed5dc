/*
 * Plain holder that LightFilter fills, one per knot, before passing an array to
 * LightFilterHelper.fillCurveLut.
 */
package com.norsato.android.lightfilter;

/**
 * One knot of a tone curve: input level x (0..255) and output level y.
 */
public class CurvePoint {
    public int x;
    public double y;

    public CurvePoint(int x, double y) {
        this.x = x;
        this.y = y;
    }
}
