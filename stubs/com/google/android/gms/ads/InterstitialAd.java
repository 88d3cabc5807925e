package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the ads SDK, which is not rebuilt here: it shows nothing real and reaches no
 * network; show() only logs that an interstitial would appear now.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void show() {
        Log.i("InterstitialAd", "interstitial ad shown (stand-in)");
    }
}
