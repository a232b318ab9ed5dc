/*
 * A value object copied at every hand-off; the copy constructor builds a new TiltModel from the
 * other's, so a copy and its original never share one tilt object.
 */
package com.norsato.android.squareartlibrary;

import com.norsato.android.tilt.TiltModel;

/**
 * What the filter screen applies to a photo: the filter's index in LightFilterHelper's list (-1 for
 * none), the adjustments and the tilt-shift.
 */
public class FilterSettings {
    /**
     * -1 means no filter, and render then skips the filter pass.
     */
    public int id = -1;
    public float exposure, contrast, saturation, warmth;
    public TiltModel tilt = new TiltModel();

    public FilterSettings() {
    }

    public FilterSettings(FilterSettings other) {
        id = other.id;
        exposure = other.exposure;
        contrast = other.contrast;
        saturation = other.saturation;
        warmth = other.warmth;
        tilt = new TiltModel(other.tilt);
    }

    public int getFilterId() {
        return id;
    }
}
