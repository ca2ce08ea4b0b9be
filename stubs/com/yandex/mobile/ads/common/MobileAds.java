// Stand-in for the Yandex Mobile Ads SDK: no ad network is reached. Initialization completes at once.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    public static void initialize(Context context, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onInitializationCompleted();
            }
        });
    }
}
