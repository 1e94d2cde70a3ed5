// Stand-in for Facebook Audience Network's AdSettings.
package com.facebook.ads;

import java.util.Collection;

public class AdSettings {
    // The stand-in serves only test ads anyway.
    public static void addTestDevices(Collection<String> deviceIds) {
    }
}
