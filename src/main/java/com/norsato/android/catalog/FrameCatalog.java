/*
 * Supplies a fixed table of frame entries and a lookup for the frame button in an activity's
 * layout. The table is a public static array filled once, when the class is initialised, with
 * forty-one FrameItem objects. Each object is built from two float values and three drawable
 * resource ids, and callers read the table by index. The button lookup does not touch the table
 * and only searches the view hierarchy of the activity it is given.
 */
package com.norsato.android.catalog;

import android.app.Activity;
import android.view.View;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.framelibrary.FrameItem;

/**
 * Holds only static members, so callers use it without creating an instance, and it keeps no state
 * between calls.
 */
public class FrameCatalog {

    /**
     * Index 0 and index 1 share their first four arguments and differ only in the last drawable
     * id, which is no_pattern_frame at index 0 and the numbered frame 01 at index 1. From index 1
     * to index 40, entry n passes the drawable numbered n in all three id slots; for example,
     * index 7 passes frame 07 three times. Every entry passes 0.0F for both float arguments. The
     * array length is 41, so valid indexes run from 0 to 40, and reading any other index throws
     * ArrayIndexOutOfBoundsException. Adding a frame means appending one entry, and the length
     * grows with it. The ids come from the generated R class, so building the table needs no
     * Context.
     */
    public static final FrameItem[] frames = new FrameItem[] {
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_01, R.drawable.frame_garden_photo_frame_2019_01, R.drawable.no_pattern_frame),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_01, R.drawable.frame_garden_photo_frame_2019_01, R.drawable.frame_garden_photo_frame_2019_01),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_02, R.drawable.frame_garden_photo_frame_2019_02, R.drawable.frame_garden_photo_frame_2019_02),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_03, R.drawable.frame_garden_photo_frame_2019_03, R.drawable.frame_garden_photo_frame_2019_03),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_04, R.drawable.frame_garden_photo_frame_2019_04, R.drawable.frame_garden_photo_frame_2019_04),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_05, R.drawable.frame_garden_photo_frame_2019_05, R.drawable.frame_garden_photo_frame_2019_05),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_06, R.drawable.frame_garden_photo_frame_2019_06, R.drawable.frame_garden_photo_frame_2019_06),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_07, R.drawable.frame_garden_photo_frame_2019_07, R.drawable.frame_garden_photo_frame_2019_07),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_08, R.drawable.frame_garden_photo_frame_2019_08, R.drawable.frame_garden_photo_frame_2019_08),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_09, R.drawable.frame_garden_photo_frame_2019_09, R.drawable.frame_garden_photo_frame_2019_09),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_10, R.drawable.frame_garden_photo_frame_2019_10, R.drawable.frame_garden_photo_frame_2019_10),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_11, R.drawable.frame_garden_photo_frame_2019_11, R.drawable.frame_garden_photo_frame_2019_11),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_12, R.drawable.frame_garden_photo_frame_2019_12, R.drawable.frame_garden_photo_frame_2019_12),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_13, R.drawable.frame_garden_photo_frame_2019_13, R.drawable.frame_garden_photo_frame_2019_13),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_14, R.drawable.frame_garden_photo_frame_2019_14, R.drawable.frame_garden_photo_frame_2019_14),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_15, R.drawable.frame_garden_photo_frame_2019_15, R.drawable.frame_garden_photo_frame_2019_15),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_16, R.drawable.frame_garden_photo_frame_2019_16, R.drawable.frame_garden_photo_frame_2019_16),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_17, R.drawable.frame_garden_photo_frame_2019_17, R.drawable.frame_garden_photo_frame_2019_17),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_18, R.drawable.frame_garden_photo_frame_2019_18, R.drawable.frame_garden_photo_frame_2019_18),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_19, R.drawable.frame_garden_photo_frame_2019_19, R.drawable.frame_garden_photo_frame_2019_19),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_20, R.drawable.frame_garden_photo_frame_2019_20, R.drawable.frame_garden_photo_frame_2019_20),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_21, R.drawable.frame_garden_photo_frame_2019_21, R.drawable.frame_garden_photo_frame_2019_21),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_22, R.drawable.frame_garden_photo_frame_2019_22, R.drawable.frame_garden_photo_frame_2019_22),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_23, R.drawable.frame_garden_photo_frame_2019_23, R.drawable.frame_garden_photo_frame_2019_23),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_24, R.drawable.frame_garden_photo_frame_2019_24, R.drawable.frame_garden_photo_frame_2019_24),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_25, R.drawable.frame_garden_photo_frame_2019_25, R.drawable.frame_garden_photo_frame_2019_25),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_26, R.drawable.frame_garden_photo_frame_2019_26, R.drawable.frame_garden_photo_frame_2019_26),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_27, R.drawable.frame_garden_photo_frame_2019_27, R.drawable.frame_garden_photo_frame_2019_27),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_28, R.drawable.frame_garden_photo_frame_2019_28, R.drawable.frame_garden_photo_frame_2019_28),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_29, R.drawable.frame_garden_photo_frame_2019_29, R.drawable.frame_garden_photo_frame_2019_29),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_30, R.drawable.frame_garden_photo_frame_2019_30, R.drawable.frame_garden_photo_frame_2019_30),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_31, R.drawable.frame_garden_photo_frame_2019_31, R.drawable.frame_garden_photo_frame_2019_31),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_32, R.drawable.frame_garden_photo_frame_2019_32, R.drawable.frame_garden_photo_frame_2019_32),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_33, R.drawable.frame_garden_photo_frame_2019_33, R.drawable.frame_garden_photo_frame_2019_33),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_34, R.drawable.frame_garden_photo_frame_2019_34, R.drawable.frame_garden_photo_frame_2019_34),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_35, R.drawable.frame_garden_photo_frame_2019_35, R.drawable.frame_garden_photo_frame_2019_35),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_36, R.drawable.frame_garden_photo_frame_2019_36, R.drawable.frame_garden_photo_frame_2019_36),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_37, R.drawable.frame_garden_photo_frame_2019_37, R.drawable.frame_garden_photo_frame_2019_37),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_38, R.drawable.frame_garden_photo_frame_2019_38, R.drawable.frame_garden_photo_frame_2019_38),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_39, R.drawable.frame_garden_photo_frame_2019_39, R.drawable.frame_garden_photo_frame_2019_39),
            new FrameItem(0.0F, 0.0F, R.drawable.frame_garden_photo_frame_2019_40, R.drawable.frame_garden_photo_frame_2019_40, R.drawable.frame_garden_photo_frame_2019_40),
    };

    /**
     * Searches the given activity's current content view for the view with id btn_frame and
     * returns it as a plain View, so the caller casts it if it needs a specific widget type.
     * Activity.findViewById returns null when no view has that id, for example when it is called
     * before setContentView, so callers must handle a null result. A null parent throws
     * NullPointerException here.
     */
    public static View findFrameButton(Activity parent) {
        // The lookup walks the view tree on each call and caches nothing, so a caller that needs
        // the button often can keep the returned reference.
        return parent.findViewById(R.id.btn_frame);
    }
}
