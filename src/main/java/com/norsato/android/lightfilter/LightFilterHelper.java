/*
 * Filters a bitmap in two in-place passes. renderPlasma2 first adds a noise-based brightness
 * offset over the whole image. applyAdjustment then applies tone curves, blending, exposure,
 * contrast, sharpening, saturation, colour shifts, grain and vignette inside a clipped rectangle.
 * renderFilter takes every parameter from one LightFilter and runs the passes in that order, so
 * the adjustment's final intensity mix compares against pixels that already carry the noise
 * offset. Filters are loaded once into an ordered list whose positions are the indices
 * applyFilterByIndex accepts, and the spline helpers build 256-entry curve tables from control
 * points.
 */
package com.norsato.android.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import beauty.plus.garden.photo.frame.R;

import java.util.ArrayList;

/**
 * Holds the built-in filter list and applies a chosen filter to a bitmap through two pixel passes.
 */
public class LightFilterHelper {

    /**
     * Filled once by the constructor; a filter's position in this list is the index
     * applyFilterByIndex takes.
     */
    ArrayList<LightFilter> filters;

    public LightFilterHelper(Context context) {
        filters = loadFilters(context);
    }

    /**
     * Loads 49 raw resources in a fixed order, so index 0 is the first add and index 48 the last;
     * reordering these lines changes which filter each index selects. Each call returns a new
     * list.
     */
    public static ArrayList<LightFilter> loadFilters(Context context) {
        ArrayList<LightFilter> filters = new ArrayList<LightFilter>();
        filters.add(LightFilter.load(context, R.raw.autumn));
        filters.add(LightFilter.load(context, R.raw.basic));
        filters.add(LightFilter.load(context, R.raw.cp0));
        filters.add(LightFilter.load(context, R.raw.basicgreen));
        filters.add(LightFilter.load(context, R.raw.basicwarm));
        filters.add(LightFilter.load(context, R.raw.bluehdr));
        filters.add(LightFilter.load(context, R.raw.cporiginal));
        filters.add(LightFilter.load(context, R.raw.pink));
        filters.add(LightFilter.load(context, R.raw.retrox));
        filters.add(LightFilter.load(context, R.raw.cfr));
        filters.add(LightFilter.load(context, R.raw.darkhdr));
        filters.add(LightFilter.load(context, R.raw.deneysel));
        filters.add(LightFilter.load(context, R.raw.depblue));
        filters.add(LightFilter.load(context, R.raw.dx));
        filters.add(LightFilter.load(context, R.raw.bluehdr2));
        filters.add(LightFilter.load(context, R.raw.cmylmz));
        filters.add(LightFilter.load(context, R.raw.pink2));
        filters.add(LightFilter.load(context, R.raw.elegant));
        filters.add(LightFilter.load(context, R.raw.hdrsimple));
        filters.add(LightFilter.load(context, R.raw.retro1));
        filters.add(LightFilter.load(context, R.raw.greenx));
        filters.add(LightFilter.load(context, R.raw.weirdo));
        filters.add(LightFilter.load(context, R.raw.retrosepia));
        filters.add(LightFilter.load(context, R.raw.gangam));
        filters.add(LightFilter.load(context, R.raw.hhdrx));
        filters.add(LightFilter.load(context, R.raw.interest));
        filters.add(LightFilter.load(context, R.raw.nostalgic));
        filters.add(LightFilter.load(context, R.raw.retro4));
        filters.add(LightFilter.load(context, R.raw.vignette));
        filters.add(LightFilter.load(context, R.raw.old1));
        filters.add(LightFilter.load(context, R.raw.old2));
        filters.add(LightFilter.load(context, R.raw.old3));
        filters.add(LightFilter.load(context, R.raw.old4));
        filters.add(LightFilter.load(context, R.raw.old5));
        filters.add(LightFilter.load(context, R.raw.bw));
        filters.add(LightFilter.load(context, R.raw.bw2));
        filters.add(LightFilter.load(context, R.raw.bw3));
        filters.add(LightFilter.load(context, R.raw.bw4));
        filters.add(LightFilter.load(context, R.raw.bw5));
        filters.add(LightFilter.load(context, R.raw.bw6));
        filters.add(LightFilter.load(context, R.raw.bw8));
        filters.add(LightFilter.load(context, R.raw.bw9));
        filters.add(LightFilter.load(context, R.raw.bw10));
        filters.add(LightFilter.load(context, R.raw.us1));
        filters.add(LightFilter.load(context, R.raw.us2));
        filters.add(LightFilter.load(context, R.raw.painty));
        filters.add(LightFilter.load(context, R.raw.paint));
        filters.add(LightFilter.load(context, R.raw.cartt));
        filters.add(LightFilter.load(context, R.raw.acaip));
        return filters;
    }

    /**
     * Both passes read and write bmp in place, so bmp must be mutable, and the noise pass always
     * runs first.
     */
    public static void renderFilter(Bitmap bmp, LightFilter filter) {
        renderPlasma2(
            bmp,
            filter.seedX,
            filter.seedY,
            filter.scaleX,
            filter.scaleY,
            filter.mode,
            filter.strength,
            filter.radius,
            filter.octaves);
        // The rectangle is the bitmap's own size shifted by the filter offset and then clipped, so
        // offsetX 10 on a 100-pixel-wide bitmap adjusts columns 10..99 and leaves columns 0..9 as
        // they were.
        applyAdjustment(
            bmp,
            filter.lutMaster,
            filter.lutRed,
            filter.lutGreen,
            filter.lutBlue,
            filter.blendMode,
            filter.blendAlpha,
            filter.flags,
            filter.exposure,
            filter.contrast,
            filter.saturation,
            filter.warmth,
            filter.tint,
            filter.sharpenRadius,
            filter.grain,
            filter.vignetteStrength,
            filter.vignetteRadius,
            filter.offsetX,
            filter.offsetY,
            filter.offsetX + bmp.getWidth(),
            filter.offsetY + bmp.getHeight(),
            filter.getIntensity());
    }

    // Fills a 256-entry lookup table by cubic spline interpolation through the given points.
    public static void fillCurveLut(CurvePoint[] points, int[] lut) {
        // One second derivative per point, with zero at both ends.
        double[] coeffs = computeSplineCoefficients(points);
        // Each adjacent pair of knots is one segment; points need strictly increasing x, lut needs
        // 256 entries, and a single point writes nothing.
        for (int i = 0; i < points.length - 1; ++i) {
            CurvePoint p0 = points[i];
            CurvePoint p1 = points[i + 1];

            // Below the first knot the table stays flat at that knot's y, so a curve starting at x
            // 20 maps 0..19 to that value.
            if (i == 0 && p0.x > 0) {
                for (int j = 0; j < p0.x; ++j) {
                    if (j < 256) {
                        lut[j] = (int) Math.round(p0.y);
                        if (lut[j] < 0) {
                            lut[j] = 0;
                        }
                        if (lut[j] > 255) {
                            lut[j] = 255;
                        }
                    }
                }
            }

            // Covers p0.x up to but not including p1.x; the last knot's own entry comes from the
            // trailing fill below.
            for (int j = p0.x; j < p1.x; ++j) {
                double t = (j - p0.x) / (double) (p1.x - p0.x);
                // Spline formula with h = p1.x - p0.x: linear interpolation plus h²/6 times the
                // second-derivative terms, which vanish at t 0 and 1, so the curve passes through
                // both knots. With knots (0,0) and (255,255) both coefficients are 0 and lut[j] =
                // j.
                double y = (1.0 - t) * p0.y + t * p1.y + ((double) (p1.x - p0.x) * (p1.x - p0.x) / 6.0) * (
                        ((1.0 - t) * (1.0 - t) * (1.0 - t) - (1.0 - t)) * coeffs[i] + (t * t * t - t) * coeffs[i + 1]
                );
                // Skips x past 255 and clamps to 0..255, because the spline can overshoot between
                // knots.
                if (j < 256) {
                    lut[j] = (int) Math.round(y);
                    if (lut[j] < 0) {
                        lut[j] = 0;
                    }
                    if (lut[j] > 255) {
                        lut[j] = 255;
                    }
                }
            }

            // After the last segment, holds the last knot's y from its x through 255.
            if (i == points.length - 2 && p1.x <= 255) {
                for (int j = p1.x; j < 256; ++j) {
                    if (j < 256) {
                        lut[j] = (int) Math.round(p1.y);
                        if (lut[j] < 0) {
                            lut[j] = 0;
                        }
                        if (lut[j] > 255) {
                            lut[j] = 255;
                        }
                    }
                }
            }
        }
    }

    /**
     * Solves the tridiagonal system of a natural cubic spline and returns the second derivative at
     * each knot. Knot x values must strictly increase. With two knots there is no interior row and
     * both results are 0, which gives a straight line.
     */
    public static double[] computeSplineCoefficients(CurvePoint... knots) {
        int n = knots.length;

        // Column 0 holds the sub-diagonal, column 1 the diagonal and column 2 the super-diagonal
        // of each row.
        double[][] tridiagonalMatrix = new double[n][3];
        double[] result = new double[n];

        // 自然样条, 固定第一个样条左侧的二阶导数为0
        tridiagonalMatrix[0][1] = 1;

        // 三对角化矩阵, 记录不需要的参数为0
        for (int i = 1; i < n - 1; ++i) {
            tridiagonalMatrix[i][0] = (knots[i].x - knots[i - 1].x) / 6.0;
            tridiagonalMatrix[i][1] = (knots[i + 1].x - knots[i - 1].x) / 3.0;
            tridiagonalMatrix[i][2] = (knots[i + 1].x - knots[i].x) / 6.0;

            // Right side for knot i: slope of the next segment minus slope of the previous one.
            result[i] = (knots[i + 1].y - knots[i].y) / (knots[i + 1].x - knots[i].x) - (knots[i].y - knots[i - 1].y) / (knots[i].x - knots[i - 1].x);
        }

        // 自然样条, 固定最后一个样条右侧的二阶导数为0
        tridiagonalMatrix[n - 1][1] = 1;

        // 消元(正向)
        for (int i = 1; i < n; ++i) {
            double k = tridiagonalMatrix[i][0] / tridiagonalMatrix[i - 1][1];
            tridiagonalMatrix[i][1] -= k * tridiagonalMatrix[i - 1][2];
            tridiagonalMatrix[i][0] = 0;
            result[i] -= k * result[i - 1];
        }

        // 消元(反向)并获得结果
        for (int i = n - 2; i >= 0; --i) {
            // Column 0 is already zero from the forward pass, so each diagonal keeps its
            // forward-pass value here.
            double k = tridiagonalMatrix[i][2] / tridiagonalMatrix[i + 1][1];
            tridiagonalMatrix[i][1] -= k * tridiagonalMatrix[i + 1][0];
            tridiagonalMatrix[i][2] = 0;
            result[i] -= k * result[i + 1];
        }

        double[] coeffs = new double[n];
        for (int i = 0; i < n; ++i) {
            // Only the diagonal remains, so each unknown is its right side over its diagonal; the
            // end rows yield 0 because their right sides are never changed from 0.
            coeffs[i] = result[i] / tridiagonalMatrix[i][1];
        }
        return coeffs;
    }

    /**
     * Per pixel, in order: sharpen, optional grey, channel curve then master curve, blend,
     * exposure and contrast, then saturation, warmth and tint, grain, vignette, and finally a mix
     * with the source by intensity. Each LUT needs 256 entries, and the channel LUTs' values must
     * be valid master indices 0..255.
     */
    static void applyAdjustment(Bitmap bmp,
                               int[] masterLut, int[] redLut, int[] greenLut, int[] blueLut,
                               int blendMode, int blendAlpha, int flag,
                               float exposure, float contrast, float saturation, float warmth, float tint,
                               int sharpenRadius, float grain,
                               float vignetteStrength, float vignetteRadius,
                               int originX, int originY, int endX, int endY,
                               float intensity) {
        // Flag bit 1 turns the pixel grey before the curves.
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Clips the requested rectangle to the bitmap; an empty or inverted result skips the
        // loops.
        int x0 = Math.max(0, originX), y0 = Math.max(0, originY);
        int x1 = Math.min(w, endX), y1 = Math.min(h, endY);
        int[] src = new int[w * h];
        bmp.getPixels(src, 0, w, 0, 0, w, h);
        // Reads stay on src and writes go to out, so sharpening averages unadjusted neighbours,
        // and pixels outside the rectangle keep their cloned values.
        int[] out = src.clone();
        // k 0 is red, 1 green and 2 blue, matching the 16 - 8k shift used to unpack ARGB ints.
        int[][] luts = {redLut, greenLut, blueLut};
        // Exposure is in stops: 1 doubles channel values, -1 halves them.
        float gain = (float) Math.pow(2, exposure);
        float cx = (x0 + x1) / 2f, cy = (y0 + y1) / 2f;
        // Distance from the centre to a corner, so d below runs from 0 at the centre to 1 at the
        // corners.
        float maxDistance = (float) Math.hypot(x1 - cx, y1 - cy);
        // Fixed seed: the same filter on the same rectangle gives the same grain each call, with
        // one draw per pixel in row-major order.
        java.util.Random random = new java.util.Random(1);
        float[] c = new float[3];
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = src[y * w + x];
                for (int k = 0; k < 3; k++) {
                    c[k] = (p >> (16 - 8 * k)) & 255;
                }
                if (sharpenRadius > 0) {
                    // Unsharp mask: add the difference from the box average around the pixel.
                    float[] sum = new float[3];
                    int n = 0;
                    // The box has side 2r+1, clipped to the rectangle, and always includes the
                    // pixel itself, so n is at least 1.
                    for (int yy = Math.max(y0, y - sharpenRadius); yy <= Math.min(y1 - 1, y + sharpenRadius); yy++) {
                        for (int xx = Math.max(x0, x - sharpenRadius); xx <= Math.min(x1 - 1, x + sharpenRadius); xx++) {
                            for (int k = 0; k < 3; k++) {
                                sum[k] += (src[yy * w + xx] >> (16 - 8 * k)) & 255;
                            }
                            n++;
                        }
                    }
                    for (int k = 0; k < 3; k++) {
                        // For example, 120 with a box mean of 100 becomes 140.
                        c[k] += c[k] - sum[k] / n;
                    }
                }
                if ((flag & 1) != 0) {
                    c[0] = c[1] = c[2] = luma(c);
                }
                for (int k = 0; k < 3; k++) {
                    // Rounded and clamped first so v is a valid table index 0..255.
                    int v = clamp(c[k]);
                    float curved = masterLut[luts[k][v]];
                    float blended;
                    // Modes 1, 2 and 3 combine v with the curved value as multiply, screen and
                    // overlay; any other mode uses the curve alone.
                    if (blendMode == 1) {
                        blended = v * curved / 255f;
                    } else if (blendMode == 2) {
                        blended = 255 - (255 - v) * (255 - curved) / 255f;
                    } else if (blendMode == 3) {
                        blended = v < 128 ? 2 * v * curved / 255f : 255 - 2 * (255 - v) * (255 - curved) / 255f;
                    } else {
                        blended = curved;
                    }
                    // blendAlpha 0 keeps v and 255 takes the blended value. For example, v 100 and
                    // curved 200 in mode 1 give 78.4, and alpha 128 lands near 89.2.
                    c[k] = v + (blended - v) * blendAlpha / 255f;
                    // Contrast pivots on 128: with gain 1 and contrast 0.5, 200 becomes 236 and 50
                    // becomes 11. Nothing is clamped until the final write.
                    c[k] = (c[k] * gain - 128) * (1 + contrast) + 128;
                }
                float l = luma(c);
                // One grain value per pixel, added equally to all three channels, within plus or
                // minus 64 times grain.
                float grainValue = grain * 64 * (random.nextFloat() * 2 - 1);
                float shade = 1;
                float d = (float) Math.hypot(x - cx, y - cy) / maxDistance;
                if (vignetteStrength != 0 && d > vignetteRadius) {
                    // Falls linearly from 1 at vignetteRadius to 1 - vignetteStrength at the
                    // corners; strength 0.5 with radius 0.6 gives a corner 0.5.
                    shade = 1 - vignetteStrength * (d - vignetteRadius) / (1 - vignetteRadius);
                }
                int result = p & 0xff000000;
                for (int k = 0; k < 3; k++) {
                    // Saturation -1 gives grey at the luma, 0 keeps the colour, and positive
                    // values push channels away from the luma.
                    float v = l + (c[k] - l) * (1 + saturation);
                    // Warmth raises red and lowers blue by 40 per unit; tint lowers green by the
                    // same scale.
                    v += k == 0 ? 40 * warmth : k == 2 ? -40 * warmth : -40 * tint;
                    v = (v + grainValue) * shade;
                    float orig = (p >> (16 - 8 * k)) & 255;
                    // Intensity 1 keeps the adjusted value and 0 restores the source channel;
                    // alpha is copied unchanged.
                    result |= clamp(v * intensity + orig * (1 - intensity)) << (16 - 8 * k);
                }
                out[y * w + x] = result;
            }
        }
        bmp.setPixels(out, 0, w, 0, 0, w, h);
    }

    static void renderPlasma2(Bitmap bmp,
                             int seedX, int seedY,
                             float fx, float fy,
                             int noiseType,
                             float postGain, float postBias, int iterations) {
        // Adds gain * noise + bias (noise in -1..1, summed over octaves) to every channel.
        if (postGain == 0) {
            // Zero gain skips the whole pass, so bias alone has no effect.
            return;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float n = 0, amplitude = 1, total = 0, frequency = 1;
                // At least one octave is taken. Each octave halves the amplitude and doubles the
                // frequency, and dividing by the amplitude sum keeps n/total in -1..1; three
                // octaves sum to 1.75.
                for (int o = 0; o < Math.max(1, iterations); o++) {
                    n += amplitude * noise(noiseType, seedX + x * fx * frequency, seedY + y * fy * frequency);
                    total += amplitude;
                    amplitude /= 2;
                    frequency *= 2;
                }
                // The same offset goes to all three channels, so only brightness changes; gain
                // 0.1, n/total 0.5 and bias 0 add 12.75 before rounding.
                float v = 255 * (postGain * n / total + postBias);
                int p = px[y * w + x];
                int result = p & 0xff000000;
                for (int k = 0; k < 3; k++) {
                    result |= clamp(((p >> (16 - 8 * k)) & 255) + v) << (16 - 8 * k);
                }
                // Each pixel reads only itself, so writing back into the same array is enough.
                px[y * w + x] = result;
            }
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }

    // noiseType 1 is a sine plasma, any other value smooth value noise; both give -1..1.
    static float noise(int noiseType, float x, float y) {
        if (noiseType == 1) {
            return (float) (Math.sin(x) + Math.sin(y) + Math.sin((x + y) / 2) + Math.sin(Math.hypot(x, y))) / 4;
        }
        // Value noise: lattice corners come from hash and are blended with smoothstep weights s²(3
        // - 2s), which have zero slope at cell edges.
        int ix = (int) Math.floor(x), iy = (int) Math.floor(y);
        float sx = x - ix, sy = y - iy;
        sx = sx * sx * (3 - 2 * sx);
        sy = sy * sy * (3 - 2 * sy);
        float top = hash(ix, iy) + (hash(ix + 1, iy) - hash(ix, iy)) * sx;
        float bottom = hash(ix, iy + 1) + (hash(ix + 1, iy + 1) - hash(ix, iy + 1)) * sx;
        return top + (bottom - top) * sy;
    }

    /**
     * Int multiplication wraps as Java defines; the low 16 bits map to -1..1, with 0 giving -1 and
     * 65535 giving 1.
     */
    static float hash(int x, int y) {
        int h = x * 374761393 + y * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xffff) / 32767.5f - 1;
    }

    static float luma(float[] c) {
        // The weights sum to 1, so a grey pixel keeps its value.
        return 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
    }

    static int clamp(float v) {
        // Rounds to the nearest integer and caps to 0..255, so -3 gives 0 and 127.6 gives 128.
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    /**
     * idx must lie within the loaded list, or the list lookup throws; the bitmap is changed in
     * place.
     */
    public void applyFilterByIndex(Bitmap bmp, int idx) {
        LightFilter filter = filters.get(idx);
        renderFilter(bmp, filter);
    }

}
