// Stand-in for Google's AdMob SDK: the banner size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize j = new AdSize();
}
