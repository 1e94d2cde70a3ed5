// Stand-in for a Facebook Audience Network class the app knows only as com.facebook.ads.j (a field type, likely NativeAd; no member is called).
package com.facebook.ads;

public class j {
}
