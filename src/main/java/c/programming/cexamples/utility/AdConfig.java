package c.programming.cexamples.utility;

public class AdConfig {

    // an interstitial on the first of every adInterval section taps on the home screen
    public static final int adInterval = 3;
    // folder of ads.json and the more-apps images on the content host
    public static final String adsFolder = "education/ads";
}
