// Stand-in for Facebook Audience Network's AdError, which the app knows only as com.facebook.ads.b.
package com.facebook.ads;

public class b {
}
