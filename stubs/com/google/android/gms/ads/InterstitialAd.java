// Stand-in for the Google Mobile Ads interstitial, which no registry here serves; the game only
// declares a field of this type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
