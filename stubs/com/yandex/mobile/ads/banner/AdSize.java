// Stand-in for the Yandex Mobile Ads SDK: the stand-in banner takes the size of its box.
package com.yandex.mobile.ads.banner;

public class AdSize {

    public static AdSize stickySize(int width) {
        return new AdSize();
    }
}
