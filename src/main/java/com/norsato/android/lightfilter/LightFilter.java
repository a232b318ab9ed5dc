/*
 * Builds a filter from a raw resource by reflection: load reads it line by line, and set maps each
 * line's first word to the public field of that name and parses the rest by the field's type.
 * Fields start at their declared defaults, such as identity curves, full intensity and blendAlpha
 * 255, so a file lists only what differs. EffectFilterFragment also creates one directly to carry
 * its four adjustments.
 */
package com.norsato.android.lightfilter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * One filter's parameters, read from a raw text file of "field value" lines, where field is one
 * of the public fields below; curve fields (lutMaster, lutRed, lutGreen, lutBlue) take "x,y"
 * knots. A line that can't be read makes load throw IllegalArgumentException.
 */
public class LightFilter {
    public String name;
    public String resName;
    // Texture pass (renderPlasma2): noise seed, frequency, kind, gain, bias and octaves.
    public int seedX, seedY;
    public float scaleX = 0.02f, scaleY = 0.02f;
    public int mode;
    public float strength, radius;
    public int octaves = 1;
    // Adjustment pass (applyAdjustment).
    public int[] lutMaster = identity(), lutRed = identity(), lutGreen = identity(), lutBlue = identity();
    public int blendMode, blendAlpha = 255, flags;
    public float exposure, contrast, saturation, warmth, tint;
    public int sharpenRadius;
    public float grain, vignetteStrength, vignetteRadius = 1f;
    public int offsetX, offsetY;
    public float intensity = 1f;

    public float getIntensity() {
        return intensity;
    }

    /**
     * Entry i maps to i, so levels 0..255 come out unchanged; each call makes a new array, so no
     * two curves ever share one.
     */
    static int[] identity() {
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = i;
        }
        return lut;
    }

    public static LightFilter load(Context context, int rawId) {
        LightFilter filter = new LightFilter();
        // The name defaults to the resource entry name, and a name line in the file overrides it;
        // resName also forms the thumbnail name filter_ plus resName.
        filter.resName = context.getResources().getResourceEntryName(rawId);
        filter.name = filter.resName;
        BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId)));
        int lineNumber = 0;
        String line = null;
        try {
            while ((line = in.readLine()) != null) {
                lineNumber++;
                // Blank lines are skipped but still counted, so the reported numbers match the
                // file.
                if (line.trim().length() > 0) {
                    filter.set(line.trim());
                }
            }
            in.close();
        } catch (Exception e) {
            // Any failure, whether an unknown field, a bad number or an I/O error, becomes one
            // IllegalArgumentException naming the resource and the line.
            throw new IllegalArgumentException("raw/" + filter.resName + " line " + lineNumber + ": " + line, e);
        }
        return filter;
    }

    private void set(String line) throws Exception {
        // The line is already trimmed, so parts[0] is the field name and the rest are its values.
        String[] parts = line.split("\\s+");
        // getField finds public fields only, so any other name throws NoSuchFieldException.
        Field field = LightFilter.class.getField(parts[0]);
        Class<?> type = field.getType();
        if (type == String.class) {
            // Strings take the rest of the line with its inner spaces, so "name Soft Light" sets
            // "Soft Light".
            field.set(this, line.substring(parts[0].length()).trim());
        } else if (type == int[].class) {
            // Each token after the name is one knot, e.g. "lutRed 0,0 128,140 255,255" gives three
            // points at x 0, 128 and 255, each x above the one before.
            CurvePoint[] points = new CurvePoint[parts.length - 1];
            for (int i = 1; i < parts.length; i++) {
                String[] xy = parts[i].split(",");
                points[i - 1] = new CurvePoint(Integer.parseInt(xy[0]), Double.parseDouble(xy[1]));
                if (xy.length != 2 || points[i - 1].x < 0 || (i > 1 && points[i - 1].x <= points[i - 2].x)) {
                    throw new IllegalArgumentException("knots need increasing x from 0");
                }
            }
            if (points.length < 2) {
                throw new IllegalArgumentException("a curve needs two knots");
            }
            // The field's own 256-entry array is passed, so what fillCurveLut writes there becomes
            // this filter's curve.
            LightFilterHelper.fillCurveLut(points, (int[]) field.get(this));
        } else if (parts.length != 2) {
            throw new IllegalArgumentException("one value expected");
        } else if (type == int.class) {
            field.setInt(this, Integer.parseInt(parts[1]));
        } else {
            // All other public scalar fields are floats.
            field.setFloat(this, Float.parseFloat(parts[1]));
        }
    }
}
