// Stand-in for Facebook Audience Network's Ad interface, which the app knows only as com.facebook.ads.a_2.
package com.facebook.ads;

public interface a_2 {
}
