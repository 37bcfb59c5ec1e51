// Stand-in for Google Mobile Ads' AdListener: no ad is ever served, so nothing calls it here.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
