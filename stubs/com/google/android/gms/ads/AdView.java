// Stand-in for Google Mobile Ads' AdView: no ad service can be had here and no ad is ever served.
// It only keeps the smart banner's height free, as a plain strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; the library's AdView requests an ad here.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                AdSize.SMART_BANNER.getHeightInPixels(getContext()));
    }
}
