// Stand-in for Facebook Audience Network's AdSettings, which the app knows only as com.facebook.ads.d.
package com.facebook.ads;

import java.util.Collection;

public class d {
    // addTestDevices(Collection): the stand-in serves only test ads anyway.
    public static void a(Collection<String> deviceIds) {
    }
}
