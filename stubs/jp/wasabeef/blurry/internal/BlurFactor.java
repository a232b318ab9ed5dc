/*
 * Radius starts at 0 here, not the library's 25, and there are no sampling or color fields.
 */
package jp.wasabeef.blurry.internal;

/** Stands in for the blur library's options: the width and height of the result and the blur radius in pixels. */
public class BlurFactor {
    public int width;
    public int height;
    public int radius;
}
