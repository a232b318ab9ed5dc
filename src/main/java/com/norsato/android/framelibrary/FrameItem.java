/*
 * A plain holder of one frame's resource ids and the float offset at which its mask is placed; the
 * constructor copies all five values in order, and every field stays publicly writable.
 */
package com.norsato.android.framelibrary;

/**
 * One frame of the catalog: the frame art, the mask that opens its window (placed at maskLeft,
 * maskTop in frame pixels) and the icon shown in the frame list.
 */
public class FrameItem {
    public float maskLeft;
    public float maskTop;
    public int frameResId;
    public int maskResId;
    public int iconResId;

    public FrameItem(float maskLeft, float maskTop, int frameResId, int maskResId, int iconResId) {
        this.maskLeft = maskLeft;
        this.maskTop = maskTop;
        this.frameResId = frameResId;
        this.maskResId = maskResId;
        this.iconResId = iconResId;
    }
}
