// Stand-in for the ad service's banner view type, which VideoPlayer declares and never shows.
package com.google.android.gms.ads;

/**
 * This class is empty, unlike the library's AdView, which is a ViewGroup that loads banners.
 */
public class AdView {
}
