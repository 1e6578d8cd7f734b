// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization.InitializationStatus):
// the status handed to the completion listener; the callers read nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
