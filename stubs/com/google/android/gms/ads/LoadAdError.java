// Stand-in for the AdMob SDK (not served here): what a load reports when no ad can be had.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
