// Stand-in for Google Mobile Ads (com.google.android.gms.ads.LoadAdError): the stand-in never fails
// to load, so nothing creates one; it is the parameter type of the load failure callback.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
