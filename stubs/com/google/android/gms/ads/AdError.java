// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdError): the stand-in never fails to
// show, so nothing creates one; it is the parameter type of the failure callback.
package com.google.android.gms.ads;

public class AdError {
}
