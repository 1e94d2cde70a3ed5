// Stand-in for a Facebook Audience Network class the app knows only as com.facebook.ads.l (a field type, likely AdView; no member is called).
package com.facebook.ads;

public class l {
}
