/*
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd, which is not served here. The
 * editor only declares a field of this type; no ad is loaded or shown.
 */
package com.facebook.ads;

public class InterstitialAd {
}
