// Stand-in for Facebook Audience Network's NativeAd (a field type; no member is called).
package com.facebook.ads;

public class NativeAd {
}
