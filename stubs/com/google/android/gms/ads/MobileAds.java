// Stand-in for Google Mobile Ads' MobileAds (an ad service, not rebuilt): it reaches no ad server
// and only logs what it is asked to do.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }
}
