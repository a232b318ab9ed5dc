/*
 * loadAd here needs no ad unit ID and falls back to BANNER, where the real AdView throws
 * IllegalStateException unless both were set first.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stands in for Google Mobile Ads' banner AdView: no ad network, loadAd shows a plain grey box marked "Ad". */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        setMinimumWidth(adSize.widthPx(getContext()));
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
        setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setTextColor(Color.DKGRAY);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void pause() {
        // nothing runs in the stand-in while it is hidden
    }

    public void resume() {
        // nothing to restart in the stand-in
    }

    public void destroy() {
        removeAllViews();
        setBackgroundColor(Color.TRANSPARENT);
    }
}
