/*
 * Runs the game's advertising. It builds a layout that puts the game's Graphics view under a
 * banner container centred at the bottom, and hands that container to a YandexInterstitialAd,
 * which loads the banner and the interstitials. View changes and ad setup are posted through a
 * Handler made in the constructor, and any exception they throw is swallowed. initMainView must
 * run before initAllAds, setVisibilityOfAds and setBlackColor, because it creates adBox and
 * screen. tryToDisplayInterstitialAds records the game mode it last saw, so an interstitial is
 * tried at most once per change of mode.
 */
package com.garnobex.spidersolitaire.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnobex.spidersolitaire.Game;
import com.garnobex.spidersolitaire.Graphics;
import com.garnobex.spidersolitaire.Main;

public class Ads {
    private static final int BANNER_VERSION = 0;
    /**
     * Built from BANNER_VERSION, which is 0, so both entries are 0.
     */
    public static final int[] RIGHT_BANNERS = {Ads.BANNER_VERSION, 0};

    public Context context = null;
    public Handler handler = null;
    public RelativeLayout adBox, screen;

    public boolean adsEnabled = true;
    public int bannerHeight;
    /**
     * Game mode recorded at the last interstitial attempt. It starts at 0 and is reset to 0, so
     * while gameMode is 0 no attempt is made.
     */
    public int lastGameModeOfDisplayInterstitialAd;
    public int graphicsHeight;
    public String leftBannerUrl;
    public boolean bannerIsVisibleNow;

    public MyAds myAds = null;
    public YandexInterstitialAd yandexInterstitialAd = null;

    public Ads(final Context context) {
        this.context = context;
        // Arguments: own id "spider solitaire", type filter "any" (every entry except its own id
        // is kept), image prefix index 0 ("med_"), flat density 1, 10 characters per name line and
        // 4 tiles per page. The constructor parses the asset index straight away.
        myAds = new MyAds(context, "spider solitaire", "any", 0, 1, 10, 4);
        // A Handler built with no Looper binds to the current thread's Looper. The constructor
        // therefore has to run on a thread that has one, such as the UI thread, and every Runnable
        // posted here runs on that thread.
        handler = new Handler();

        // The condition is a constant true, so this block always sets the starting state and
        // creates the interstitial wrapper. No ad work starts until initAllAds is called.
        if (true) {  //reklama enable/disable
            adsEnabled = true;

            lastGameModeOfDisplayInterstitialAd = 0;
            graphicsHeight = 0;
            leftBannerUrl = "";
            bannerIsVisibleNow = false;

            yandexInterstitialAd = new YandexInterstitialAd(context);
        }
    }

    /**
     * adBox starts out GONE, so the banner first appears only after a call with true. A call with
     * false sets INVISIBLE, which keeps the banner's space in the layout. Before initMainView,
     * adBox is null and the posted change fails silently.
     */
    public void setVisibilityOfAds(final boolean value) {
        try {
            if (value == true) {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            adBox.setVisibility(android.view.View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            adBox.setVisibility(android.view.View.INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    public View initMainView(final Context context, final Graphics graphics, final Game game, Main main) {
        if (adsEnabled == false) {
            return graphics;
        }

        // Converts 50 by 320 dp into pixels on the 160 dpi baseline. Multiplying before dividing
        // keeps integer precision. Example: at dpi 240, height 50*240/160 = 75 px and width 480
        // px.
        bannerHeight = 50 * game.dpi / 160;
        int bannerWidth = 320 * game.dpi / 160;

        // The Graphics view below is still laid out to fill the parent, so the banner overlaps the
        // bottom of the game area. graphicsHeight only records the height left above the banner.
        graphicsHeight = game.realScreenHeight - bannerHeight;
        screen = new RelativeLayout(context);
        screen.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT, android.widget.RelativeLayout.LayoutParams.FILL_PARENT));
        screen.setBackgroundColor(Color.rgb(255, 255, 255));
        graphics.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT, android.widget.RelativeLayout.LayoutParams.FILL_PARENT));
        screen.addView(graphics);

        adBox = new RelativeLayout(context);
        adBox.setVisibility(View.GONE);
        // Adds 2 px to each dimension around the banner size. The box is transparent, so the game
        // shows through the margin.
        adBox.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth + 2, bannerHeight + 2));
        adBox.setBackgroundColor(0x00000000);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (adBox.getLayoutParams());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adBox.setLayoutParams(lp);
        adBox.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        screen.addView(adBox);

        return screen;
    }

    /**
     * Posts SDK setup to the handler thread. YandexInterstitialAd.initAds ignores every call after
     * the first, so calling this again does not start a second setup.
     */
    public void initAllAds(final Context context, final Game game) {
        if (adsEnabled == false) {
            return;
        }

        try {
            handler.post(new Runnable() {
                public void run() {
                    if (yandexInterstitialAd != null) {
                        try {
                            yandexInterstitialAd.initAds(adBox, context);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void setBlackColor() {
        if (adsEnabled == false) {
            return;
        }
        try {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        screen.setBackgroundColor(Color.rgb(0, 0, 0));
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Only checks whether an active network entry exists. A null entry means no network, and the
     * method returns false.
     */
    public static boolean isInternetConnectionEnabled(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        return true;
    }

    public void resetLastGameModeOfDisplayInterstitialAd() {
        lastGameModeOfDisplayInterstitialAd = 0;
    }

    /**
     * Example: the last mode is 0 and the game switches to mode 2. Mode 2 is recorded and a show
     * is tried. Later calls while the mode is still 2 return at once, until the mode changes or
     * resetLastGameModeOfDisplayInterstitialAd runs. The mode is recorded even when ads are
     * disabled.
     */
    public void tryToDisplayInterstitialAds(final Context context, final Game game) {
        if (game.gameMode == lastGameModeOfDisplayInterstitialAd) {
            return;
        }

        lastGameModeOfDisplayInterstitialAd = game.gameMode;

        if (adsEnabled == false) {
            return;
        } else {
            if (yandexInterstitialAd != null) {
                yandexInterstitialAd.try_to_show_interstitial_ad(context);
            }
        }

    }

    public void reloadBanner() {
        if (adsEnabled == false) {
            return;
        }

        // The banner reloads only when needUpdateBanner is set, which happens when the banner is
        // created or an interstitial is shown. Otherwise this call does nothing.
        yandexInterstitialAd.reloadBanner();
    }

    /**
     * Always returns false. The state tracked in YandexInterstitialAd is not checked here.
     */
    public boolean isInterstitialShowingNow() {
        return false;
    }
}
