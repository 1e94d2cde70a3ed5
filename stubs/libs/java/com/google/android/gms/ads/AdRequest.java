// Stand-in for Google Mobile Ads' AdRequest.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * The SDK builds requests through AdRequest.Builder and has no public no-argument constructor.
     */
    public AdRequest() {
    }
}
