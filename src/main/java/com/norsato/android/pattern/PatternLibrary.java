/*
 * Holds fixed tables of drawable resource ids for the pattern picker and builds lists of pattern
 * items from those tables and from image files found in folders on disk. createPatternItems puts
 * the first two entries of icons first, then the icon images found in each pattern subfolder
 * (through addPatternFiles in icon mode), then the remaining built-in icons. listPatternsInDir
 * gathers the non-icon jpg or png files of one folder. The methods share no state; each call
 * builds and returns a new list.
 */
package com.norsato.android.pattern;

import android.content.Context;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.fragment.PatternDetailFragment;
import com.norsato.android.model.PatternItem;

import java.io.File;
import java.util.ArrayList;

public class PatternLibrary {

    /**
     * Order matters: createPatternItems puts indices 0 and 1 before the on-disk icons and indices
     * 2 to 7 after them.
     */
    public static final int[] icons = {
            R.drawable.no_pattern,
            R.drawable.color_picker,
            R.drawable.pattern_icon_g1,
            R.drawable.pattern_icon_g2,
            R.drawable.pattern_icon_g3,
            R.drawable.pattern_icon_g4,
            R.drawable.pattern_icon_g5,
            R.drawable.pattern_icon_g6};

    /**
     * Six rows of unequal length (the first has 16 ids, the rest 12), so any walk over a row must
     * use that row's own length.
     */
    public static final int[][] patternGroups = {
            {//Group 1
                    R.drawable.pattern_g1_01, R.drawable.pattern_g1_02, R.drawable.pattern_g1_03, R.drawable.pattern_g1_04
                    , R.drawable.pattern_g1_05, R.drawable.pattern_g1_06, R.drawable.pattern_g1_07, R.drawable.pattern_g1_08
                    , R.drawable.pattern_g1_09, R.drawable.pattern_g1_10, R.drawable.pattern_g1_11, R.drawable.pattern_g1_12
                    , R.drawable.pattern_g1_13, R.drawable.pattern_g1_14, R.drawable.pattern_g1_15, R.drawable.pattern_g1_16

            }, {//Group 2
            R.drawable.pattern_g2_01, R.drawable.pattern_g2_02, R.drawable.pattern_g2_03, R.drawable.pattern_g2_04
            , R.drawable.pattern_g2_05, R.drawable.pattern_g2_06, R.drawable.pattern_g2_07, R.drawable.pattern_g2_08
            , R.drawable.pattern_g2_09, R.drawable.pattern_g2_10, R.drawable.pattern_g2_11, R.drawable.pattern_g2_12
    }, {//Group 3
            R.drawable.pattern_g3_01, R.drawable.pattern_g3_02, R.drawable.pattern_g3_03, R.drawable.pattern_g3_04
            , R.drawable.pattern_g3_05, R.drawable.pattern_g3_06, R.drawable.pattern_g3_07, R.drawable.pattern_g3_08
            , R.drawable.pattern_g3_09, R.drawable.pattern_g3_10, R.drawable.pattern_g3_11, R.drawable.pattern_g3_12
    }, {//Group 4
            R.drawable.pattern_g4_01, R.drawable.pattern_g4_02, R.drawable.pattern_g4_03, R.drawable.pattern_g4_04
            , R.drawable.pattern_g4_05, R.drawable.pattern_g4_06, R.drawable.pattern_g4_07, R.drawable.pattern_g4_08
            , R.drawable.pattern_g4_09, R.drawable.pattern_g4_10, R.drawable.pattern_g4_11, R.drawable.pattern_g4_12
    }, {//Group 5
            R.drawable.pattern_g5_01, R.drawable.pattern_g5_02, R.drawable.pattern_g5_03, R.drawable.pattern_g5_04
            , R.drawable.pattern_g5_05, R.drawable.pattern_g5_06, R.drawable.pattern_g5_07, R.drawable.pattern_g5_08
            , R.drawable.pattern_g5_09, R.drawable.pattern_g5_10, R.drawable.pattern_g5_11, R.drawable.pattern_g5_12
    }, {//Group 6
            R.drawable.pattern_g6_01, R.drawable.pattern_g6_02, R.drawable.pattern_g6_03, R.drawable.pattern_g6_04
            , R.drawable.pattern_g6_05, R.drawable.pattern_g6_06, R.drawable.pattern_g6_07, R.drawable.pattern_g6_08
            , R.drawable.pattern_g6_09, R.drawable.pattern_g6_10, R.drawable.pattern_g6_11, R.drawable.pattern_g6_12
    }};

    public static ArrayList<PatternItem> createPatternItems(Context aContext) {

        ArrayList<PatternItem> patternItems = new ArrayList<>();

        // The first two icons always lead the list, whatever is on disk.
        patternItems.add(new PatternItem(icons[0]));

        patternItems.add(new PatternItem(icons[1]));


        // addIcons is true, so from each pattern subfolder only names containing "pattern_icon"
        // are added.
        addPatternFiles(aContext, patternItems, true);

        // Starts at 2 because indices 0 and 1 were added above; with three on-disk icons the list
        // holds 2 + 3 + 6 = 11 items.
        for (int i = 2; i < icons.length; i++) {
            patternItems.add(new PatternItem(icons[i]));
        }

        return patternItems;
    }

    /**
     * Only the part of path up to and including its last separator is used, so "/a/b/x.png" lists
     * "/a/b/".
     */
    public static ArrayList<PatternItem> listPatternsInDir(String path) {

        int idx = path.lastIndexOf(File.separator);
        String dirPath = path.substring(0, idx + 1);

        ArrayList<PatternItem> list = new ArrayList<>();

        // Directory path here
        File file = new File(dirPath);

        if (file.exists()) {
            // File.list returns null when dirPath is not a readable directory, which the check
            // below covers.
            String[] names = file.list();

            // A folder with exactly one entry yields nothing, the same rule addPatternFiles uses.
            if (names != null && names.length > 1) {
                for (String name : names) {

                    // Both tests are substring matches on the whole name, so "icon", "jpg" or
                    // "png" anywhere in it counts, not only in the extension.
                    if (!name.contains("icon") && (name.contains("jpg") || name.contains("png"))) {
                        list.add(new PatternItem(dirPath + "/" + name));
                    }
                }
            }
        }

        return list;
    }


    static void addPatternFiles(Context aContext, ArrayList<PatternItem> list, boolean addIcons) {

        // Each entry of this directory is treated as one pattern folder; listFiles gives null if
        // the directory cannot be read.
        File destPath = PatternDetailFragment.getPatternDirectory(aContext, "");
        File[] files = destPath.listFiles();

        if (files != null && files.length > 0) {
            // Items are appended in the order sortFiles leaves the folders in.
            PatternDetailFragment.sortFiles(files);
            for (int i = 0; i < files.length; i++) {

                // list() returns null for plain files, so only subfolders add items.
                String[] names = files[i].list();

                if (names != null && names.length > 1) {
                    for (String name : names) {


                        // The two modes split a folder's entries with no overlap: true keeps names
                        // containing "pattern_icon", false keeps every other name.
                        if (addIcons) {
                            if (!name.contains("pattern_icon")) {
                                continue;
                            }

                            PatternItem item = new PatternItem(files[i].getAbsolutePath() + "/" + name);
                            list.add(item);
                        } else {
                            if (!name.contains("pattern_icon")) {
                                PatternItem item = new PatternItem(files[i].getAbsolutePath() + "/" + name);
                                list.add(item);
                            }

                        }

                    }
                }

            }
        }
    }
}
