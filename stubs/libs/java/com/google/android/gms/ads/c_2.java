// Stand-in for Google Mobile Ads' AdRequest, which the app knows only as com.google.android.gms.ads.c_2.
package com.google.android.gms.ads;

public class c_2 {
    public c_2() {
    }
}
