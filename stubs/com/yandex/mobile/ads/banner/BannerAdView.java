// Stand-in for the Yandex Mobile Ads SDK: the banner is a plain grey box once "loaded".
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends View {
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    /**
     * The id is ignored here, while the SDK uses it to choose which ad to request.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            public void run() {
                setBackgroundColor(Color.GRAY);
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
