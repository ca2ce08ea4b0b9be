// Stand-in for the Yandex Mobile Ads SDK: a load is loaded; a show starts the ad's activity in front
// of the app, as the SDK does, and is then shown and dismissed, each answered on the main looper.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private InterstitialAdEventListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        context.startActivity(new Intent("com.yandex.mobile.ads.interstitial.SHOW"));
        handler.post(new Runnable() {
            public void run() {
                listener.onAdShown();
                listener.onAdDismissed();
            }
        });
    }
}
