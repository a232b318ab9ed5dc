/*
 * Connects views in a pattern detail layout to the fragment's fields and later releases them. The
 * constructor finds each view by id under the given root and assigns it; unbind clears those
 * fields and the stored target, so it can run only once.
 */
package com.norsato.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PatternDetailFragment_ViewBinding implements Unbinder {
    private PatternDetailFragment target;

    public PatternDetailFragment_ViewBinding(PatternDetailFragment target, View source) {
        this.target = target;

        // Every field bound here must also be nulled in unbind(). Adding a binding means editing both
        // places.
        target.downloadButton = Utils.findRequiredView(source, R.id.button_pattern_download, "field 'downloadButton'");
        // Required lookups throw if an id is missing, and typed ones also check the view class, so
        // a layout mismatch fails at bind time.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_pattern_download, "field 'progressBar'", ProgressBar.class);
        target.progressBarContainer = Utils.findRequiredView(source, R.id.pattern_detail_progress_container, "field 'progressBarContainer'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_pattern_detail, "field 'recyclerView'", RecyclerView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.text_view_pattern_download, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        PatternDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // With target cleared first, any later unbind hits the check above and throws.
        this.target = null;

        target.downloadButton = null;
        target.progressBar = null;
        target.progressBarContainer = null;
        target.recyclerView = null;
        target.textView = null;
    }
}
