// Stand-in for Facebook Audience Network's banner AdView (a field type; no member is called).
package com.facebook.ads;

public class AdView {
}
