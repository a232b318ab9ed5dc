/*
 * A single static field, so every screen in the process reads and writes the same chosen frame
 * position.
 */
package com.norsato.android.data;

/** The frame chosen before the editor opens; -1 when none is chosen. */
public class FrameSelection {
    public static int selectedPosition = -1;
}
