/*
 * Wraps the Yandex Mobile Ads SDK. It starts the SDK, keeps one interstitial loaded, shows it no
 * more often than a fixed interval, and puts a sticky banner inside the adBox container supplied
 * by Ads. SDK calls are posted as Runnables on a Handler created with the object. adStatus moves
 * NONE → INIT → YANDEX_INIT → LOADING → LOADED. Listener callbacks send it back to YANDEX_INIT
 * after a failed load and to LOADING after a dismissal. initAds must be called first; until SDK
 * setup completes, interstitialAd and banner are null and the Runnables do nothing.
 */
package com.garnobex.spidersolitaire.ads;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

public class YandexInterstitialAd {
    /**
     * Earliest wall-clock time, in milliseconds, at which an interstitial may be shown. It is -1
     * until setup, then set 100 s ahead at setup and 90 s ahead after each show.
     */
    public long interstitialNextTime = -1;
    public InterstitialAd interstitialAd = null;
    public AdRequest adRequest = null;
    public BannerAdView banner = null;
    public RelativeLayout adBox;
    /**
     * Created when the object is constructed, so it posts to that thread's Looper.
     */
    public Handler handler = new Handler();

    public boolean needUpdateBanner;
    public int adStatus = 0;
    private static final int AD_STATUS_NONE = 0;
    private static final int AD_STATUS_INIT = 1;
    private static final int AD_STATUS_YANDEX_INIT = 2;
    private static final int AD_STATUS_LOADING = 3;
    private static final int AD_STATUS_LOADED = 4;

    public Runnable displayAdRunnable = new Runnable() {
        public void run() {
            if (interstitialAd != null) {
                try {
                    interstitialAd.show();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Reuses the request built during SDK setup, and does nothing before that setup has run.
     */
    public Runnable loadAdRunnable = new Runnable() {
        public void run() {
            if (interstitialAd != null && adRequest != null) {
                try {
                    interstitialAd.loadAd(adRequest);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Builds a fresh request for every banner load.
     */
    public Runnable loadBannerRunnable = new Runnable() {
        public void run() {
            if (banner != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                banner.loadAd(adRequest);
            }
        }
    };

    public Runnable initAdRunnable;

    public YandexInterstitialAd(final Context context) {
        // Built in the constructor so that it captures the context. Everything inside the listener
        // runs only after the SDK reports that setup is complete.
        initAdRunnable = new Runnable() {
            public void run() {
                MobileAds.initialize(context, new InitializationListener() {
                    @Override
                    public void onInitializationCompleted() {
                        adStatus = AD_STATUS_YANDEX_INIT;

                        interstitialAd = new InterstitialAd(context);
                        interstitialAd.setAdUnitId("YANDEX_INTERSTITIAL_AD_UNIT_ID");

                        AdRequest.Builder builder = new AdRequest.Builder();
                        adRequest = builder.build();

                        interstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                            @Override
                            public void onAdLoaded() {
                                adStatus = AD_STATUS_LOADED;
                                // Called when an ad is loaded.
                            }

                            @Override
                            public void onAdFailedToLoad(final AdRequestError error) {
                                // Called when an ad request failed.
                                adStatus = AD_STATUS_YANDEX_INIT;
                            }

                            @Override
                            public void onAdShown() {
                                // Called when an ad is shown.
                            }

                            @Override
                            public void onAdDismissed() {
                                // Starts loading the next interstitial as soon as the current one
                                // closes.
                                adStatus = AD_STATUS_LOADING;
                                interstitialAd.loadAd(adRequest);
                            }

                            @Override
                            public void onAdClicked() {
                                // Called when an ad is clicked.
                            }

                            @Override
                            public void onLeftApplication() {
                                // Called when a user is about to leave the application.
                            }

                            @Override
                            public void onReturnedToApplication() {
                                // Called when the user returned to the application.
                            }

                            @Override
                            public void onImpression(final ImpressionData impressionData) {
                                // Called when an ad has been impressed (i.e. seen by the user).
                            }
                        });
                        // The first interstitial cannot be shown until 1000 * 100 ms = 100 s after
                        // SDK setup.
                        interstitialNextTime = System.currentTimeMillis() + 1000 * 100;

                        adStatus = AD_STATUS_LOADING;
                        interstitialAd.loadAd(adRequest);


                        // The banner joins the layout only here, so adBox must already have been
                        // set by initAds.
                        adBox.addView(initBanner(context));
                    }
                });
            }
        };
    }

    /**
     * Only the first call has any effect. Later calls, even with a different adBox, return because
     * adStatus is no longer NONE.
     */
    public void initAds(final RelativeLayout adBox, final Context context) {
        if (adStatus != AD_STATUS_NONE) {
            return;
        }
        this.adBox = adBox;
        adStatus = AD_STATUS_INIT;
        handler.post(initAdRunnable);
    }

    /**
     * Returns true only when an ad is loaded and the interval has passed. Example: after a show at
     * time t, calls before t + 90 000 ms return false. In the NONE, INIT and LOADING states
     * nothing happens.
     */
    public boolean try_to_show_interstitial_ad(final Context context) {
        if (Ads.isInternetConnectionEnabled(context) == false) {
            return false;
        }

        if (adStatus == AD_STATUS_LOADED) {
            long currentTime = System.currentTimeMillis();
            if (currentTime >= interstitialNextTime) {
                // Marks the banner for a new load the next time reloadBanner is called.
                needUpdateBanner = true;

                interstitialNextTime = currentTime + 1000 * 90;

                // The status drops to YANDEX_INIT before the ad is shown. A call made while the ad
                // is still on screen would therefore post another load, and a later onAdDismissed
                // also starts one.
                adStatus = AD_STATUS_YANDEX_INIT;
                handler.post(displayAdRunnable);

                return true;
            }
        } else if (adStatus == AD_STATUS_YANDEX_INIT) {
            // No ad is ready, so a load starts and false is returned. A later call can show it
            // once onAdLoaded sets LOADED.
            adStatus = AD_STATUS_LOADING;
            handler.post(loadAdRunnable);
        }

        return false;
    }

    public BannerAdView initBanner(final Context context) {
        banner = new BannerAdView(context);
        banner.setAdUnitId("YANDEX_BANNER_AD_UNIT_ID");
        // Sticky size, sized for a width of 320 dp, matching the 320 dp box that Ads reserves.
        banner.setAdSize(AdSize.stickySize(320));
        needUpdateBanner = true;
        banner.setBannerAdEventListener(new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                // Called when an ad is loaded
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError error) {
                // Called when an ad request failed.
            }

            @Override
            public void onAdClicked() {
                // Called when the user clicked on the ad.
            }

            @Override
            public void onLeftApplication() {
                // Called when the user was transferred to another application.
            }

            @Override
            public void onReturnedToApplication() {
                // Called when the user returned to the application.
            }

            @Override
            public void onImpression(final ImpressionData impressionData) {
                // Called when the library logged an impression after loading an ad.
            }
        });

        // needUpdateBanner was just set, so this posts the first banner load and clears the flag.
        reloadBanner();
        return banner;
    }

    public void reloadBanner() {
        // The flag is cleared as soon as a load is posted, so repeated calls post only one load
        // until the flag is set again.
        if (needUpdateBanner == true) {
            handler.post(loadBannerRunnable);
            needUpdateBanner = false;
        }
    }
}
