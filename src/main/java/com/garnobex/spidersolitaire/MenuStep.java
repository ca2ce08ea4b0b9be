/*
 * Drives the menu screens one tick at a time. next reads the current game mode and does one of
 * three things: it enters a requested screen, animates a switch between two screens, or registers
 * the steady screen's click zones through addZones and acts on the released button. A switch is
 * begun by startTransition, which stores the from and to screens in this object's fields and sets
 * Game.switchAnimationTime, so next must run on each tick until that time reaches its far end.
 * Store links, sharing, help and exit go through post, so activity and dialog work is handed to
 * the ads handler instead of run inside next.
 */
package com.garnobex.spidersolitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garnobex.spidersolitaire.ads.Ads;
import com.garnobex.spidersolitaire.ads.MyAds;

/**
 * Runs the menu screens that MenuGraphics and ClickZoneGraphics draw. A steady screen adds its
 * zones each tick and acts on release; a transition mode adds the zones of both screens as their
 * collision versions (id + 50) while switchAnimationTime runs, then enters the next screen.
 */
public class MenuStep
{
    // length of the screen switch animation, as in MenuGraphics
    private static final double SWITCH_MAX_TIME = 6.0;
    /**
     * Single id that every back press is folded into, whether it comes from the back key or from
     * any back button id 400 to 402.
     */
    private static final int BACK = 400;
    private static final String STORE_URL = "market://details?id=";
    private static final String SHARE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String MAKER_URL = "market://search?q=pub:Garnobex";

    /**
     * Transition state that startTransition writes and next reads on later ticks: the mode that
     * shows the switch, the screens on either side, and whether the time counts up.
     */
    public int transitionMode, transitionFrom, transitionTo;
    public boolean transitionUp;

    /**
     * Each call takes one path (finish countdown, requested screen, running switch or steady
     * screen), so one tick never both enters and handles a screen.
     */
    public void next(Context context, Game game, Loader loader, Control control)
    {
        // The mode is read once here, so a switchGameMode made later in this call does not change
        // which branch runs until the next tick.
        ClickZone clickZone = game.clickZone;
        MyAds myAds = game.ads.myAds;
        int gameMode = game.gameMode;

        // GameStep alone handles the finish countdown.
        if(gameMode == 57 || gameMode == -57) return;

        // Negative modes are requested screens and are entered here on the next call.
        if(gameMode < 0)
        {
            // These three requests from the table (mode 1) get an animated switch: -50 opens 102,
            // -53 opens 105 and -56 opens 109, with -53 alone counting time upward.
            if(gameMode == -50) startTransition(game, 50, 1, 102, false);
            else if(gameMode == -53) startTransition(game, 53, 1, 105, true);
            else if(gameMode == -56) startTransition(game, 56, 1, 109, false);
            else
            {
                // A pause clears the recommended apps' images.
                if(gameMode == -111) myAds.loadAppsImages(context, loader, game);
                // Any other request is entered at once without animation; for example, -110
                // becomes 110.
                game.switchGameMode(-gameMode);
            }
            return;
        }

        // A running switch: startTransition set gameMode to transitionMode, so this branch repeats
        // each tick until the time reaches its end.
        if(gameMode == transitionMode)
        {
            game.idle = false;
            // Zones of both screens are added with ids raised by 50, so no button id of the steady
            // branch can match, and no back button is added while switching.
            addZones(game, control, transitionFrom, 50);
            addZones(game, control, transitionTo, 50);

            // With a step of 0.5, a switch from 6.0 down to 0.0 takes 12 ticks.
            if(transitionUp) game.switchAnimationTime += game.step;
            else game.switchAnimationTime -= game.step;

            // The comparison allows overshoot, so a last step that passes the bound still ends the
            // switch.
            if(transitionUp ? game.switchAnimationTime >= SWITCH_MAX_TIME : game.switchAnimationTime <= 0.0)
            {
                // Once the target screen is entered, gameMode differs from transitionMode, so the
                // steady branch takes over on the next tick.
                game.switchGameMode(transitionTo);
            }
            return;
        }

        addZones(game, control, gameMode, 0);

        // A button acts on release; the back key does what the screen's back button does.
        int pressed = (control.mouseMode == Control.MOUSE_UP) ? clickZone.selectedId : -1;
        // The back key overrides any released zone in the same tick.
        if(control.keyBack || (pressed >= 400 && pressed <= 402)) pressed = BACK;
        if(pressed < 0) return;

        // The click plays for every press that reaches here, including ids the current screen does
        // not handle.
        game.sound.playClick();

        if(gameMode == 100)
        {
            // On the main menu, 600 opens the difficulty choice 103, 603 the settings 101 and 604
            // screen 108.
            if(pressed == 600) startTransition(game, 202, 100, 103, false);
            else if(pressed == 601 || pressed == 605) openStore(context, game, STORE_URL + context.getPackageName());
            else if(pressed == 602) showHelp(context, game);
            else if(pressed == 603) startTransition(game, 205, 100, 101, false);
            else if(pressed == 604) startTransition(game, 207, 100, 108, false);
            else if(pressed == 606)
            {
                // Sharing sends plain text made of the app name and its store web page;
                // createChooser with a null title lets the user pick the app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " " + SHARE_URL + context.getPackageName());
                startActivity(context, game, Intent.createChooser(intent, null));
            }
            else if(pressed == 607 || pressed == BACK)
            {
                // Leaving the main menu shows the recommended apps page when the list has entries;
                // when apps is null or empty, the app exits at once.
                if(myAds.apps != null && myAds.apps.getSize() > 0)
                {
                    // The first index is chosen and the images are loaded before the switch
                    // starts, so the page has its apps while it slides in.
                    myAds.generateFirstAppIndex(context);
                    myAds.loadAppsImages(context, loader, game);
                    startTransition(game, 209, 100, 111, false);
                }
                else
                {
                    exit(context, game);
                }
            }
        }
        else if(gameMode == 101 || gameMode == 102)
        {
            // Screen 102 is the settings menu opened from the table and 101 the one opened from
            // the main menu; each target is one higher from the table, and back returns to where
            // the menu came from.
            boolean fromGame = (gameMode == 102);

            if(pressed == 900) startTransition(game, fromGame ? 213 : 212, gameMode, fromGame ? 121 : 120, false);
            else if(pressed == 901) startTransition(game, fromGame ? 215 : 214, gameMode, fromGame ? 123 : 122, false);
            else if(pressed == BACK && fromGame) startTransition(game, 51, 102, 1, false);
            else if(pressed == BACK) startTransition(game, 206, 101, 100, false);
        }
        else if(gameMode == 120 || gameMode == 121)
        {
            // Back returns before the save below, so only a press on another zone writes the
            // options.
            if(pressed == BACK)
            {
                startTransition(game, gameMode == 120 ? 216 : 217, gameMode, gameMode == 120 ? 101 : 102, true);
                return;
            }
            // Each option cycles through its range; with four back designs, design 3 wraps to 0.
            if(pressed == 201) game.backCardColor = (game.backCardColor + 1) % game.graphics.backCards.length;
            else if(pressed == 202)
            {
                game.smallCardsCollection = !game.smallCardsCollection;
                // Card images are reloaded to match the new collection size.
                loader.loadCardsCollection(context, game.smallCardsCollection);
            }
            else if(pressed == 207) game.backgroundColor = (game.backgroundColor + 1) % Graphics.BACKGROUND_COLORS.length;
            else if(pressed == 203)
            {
                // There are four speeds, 0 to 3, and the new one is passed to the animation at
                // once.
                game.animationSpeed = (game.animationSpeed + 1) % 4;
                game.animation.setSpeed(game.animationSpeed);
            }
            else if(pressed == 200)
            {
                game.soundVolume = (game.soundVolume + 1) % Game.SOUND_VOLUME.length;
                game.sound.setVolume(game.soundVolume);
                // Volume 0 turns sound off, and reinitSound then applies the change.
                game.sound.soundEnable = game.soundVolume > 0;
                game.sound.reinitSound(context);
            }
            // Options are saved after every non-back press on this screen, whether or not a
            // handled id changed anything.
            loader.saveGameOptions(context);
        }
        else if(gameMode == 122 || gameMode == 123)
        {
            if(pressed == BACK)
            {
                startTransition(game, gameMode == 122 ? 218 : 219, gameMode, gameMode == 122 ? 101 : 102, true);
                return;
            }
            // Each of these ids toggles a flag; language switches between 0 and 1, and any other
            // value becomes 0.
            if(pressed == 206) game.distributeToEmptyColumns = !game.distributeToEmptyColumns;
            else if(pressed == 204) game.keyBackCallsPanel = !game.keyBackCallsPanel;
            else if(pressed == 205) game.lowerLocateColumns = !game.lowerLocateColumns;
            else if(pressed == 208) game.language = (game.language == 0) ? 1 : 0;
            else if(pressed == 209)
            {
                game.hideNavBar = !game.hideNavBar;
                // The navigation bar change is applied at once, not only saved.
                if(game.hideNavBar) game.navBar.hideSystemUI();
                else game.navBar.showSystemUI();
            }
            loader.saveGameOptions(context);
        }
        else if(gameMode == 103 || gameMode == 104)
        {
            // Ids 500 to 505 give difficulties 1 to 6: 500 gives 1, 501 gives 2, 503 gives 4. Back
            // from 103 returns to the main menu, and from 104 to screen 105.
            if(pressed >= 500 && pressed <= 505)
            {
                game.difficulty = pressed - 499;
                // The level is loaded and the difficulty saved before the switch to the table,
                // which counts up under mode 54.
                loader.loadLevel(context, game.difficulty);
                loader.saveGameOptions(context);
                startTransition(game, 54, gameMode, 1, true);
            }
            else if(pressed == BACK && gameMode == 103) startTransition(game, 203, 103, 100, true);
            else if(pressed == BACK) startTransition(game, 201, 104, 105, true);
        }
        else if(gameMode == 105)
        {
            if(pressed == 300)
            {
                // replay deals the same cards again at this difficulty, while loadLevel below
                // deals anew; both then switch back to the table.
                loader.replay(game.difficulty);
                startTransition(game, 52, 105, 1, false);
            }
            else if(pressed == 301)
            {
                loader.loadLevel(context, game.difficulty);
                startTransition(game, 52, 105, 1, false);
            }
            else if(pressed == 302) startTransition(game, 200, 105, 104, false);
            else if(pressed == 303) startTransition(game, 204, 105, 100, true);
            else if(pressed == 304) openStore(context, game, STORE_URL + context.getPackageName());
            else if(pressed == BACK) startTransition(game, 52, 105, 1, false);
        }
        else if(gameMode == 108)
        {
            if(pressed == BACK) startTransition(game, 208, 108, 100, true);
        }
        else if(gameMode == 109)
        {
            if(pressed == 700 || pressed == BACK) startTransition(game, 55, 109, 1, true);
        }
        else if(gameMode == 110)
        {
            // The network error screen switches straight back, with no animation, to the screen
            // that openStore saved.
            if(pressed == 700 || pressed == BACK) game.switchGameMode(game.savedGameMode);
        }
        else if(gameMode == 111)
        {
            // Slot order on screen maps to the four indexes, so 801 opens the app at appIndex2.
            int[] appIndex = {myAds.appIndex1, myAds.appIndex2, myAds.appIndex3, myAds.appIndex4};

            if(pressed >= 800 && pressed <= 803) openStore(context, game, myAds.apps.getApp(appIndex[pressed - 800]).url);
            else if(pressed == 608) exit(context, game);
            else if(pressed == 609)
            {
                // The next page starts after the last app shown, at (appIndex4 + 1) modulo the
                // list size, and its images are reloaded.
                myAds.calcNextPageAppIndex(context, myAds.appIndex4);
                myAds.loadAppsImages(context, loader, game);
            }
            else if(pressed == 610) openStore(context, game, MAKER_URL);
            else if(pressed == BACK) startTransition(game, 209, 111, 100, true);
        }
    }

    /**
     * Adds the zones of a steady screen, as their collision versions when shift is 50. Buttons sit
     * clear of the titles that MenuGraphics draws and, on the main menu, above the banner.
     */
    public void addZones(Game game, Control control, int screen, int shift)
    {
        ClickZone clickZone = game.clickZone;
        // Sizes and positions share the layout units of game.screenWidth, and each zone's x and y
        // give its centre.
        int cx = game.screenWidth / 2;
        int cy = game.screenHeight / 2;
        int i, x;

        if(screen == 100)
        {
            // one column right of the title
            x = game.screenWidth - 1410;
            // The height left above the banner is split into seven rows; with 4200 units and no
            // banner, each row is 600, so 600 sits at 300 and 607 at 3900.
            int rowStep = (game.screenHeight - (game.ads.adsEnabled ? game.bannerHeight : 0)) / 7;

            clickZone.addZone(control, 600 + shift, x, rowStep / 2, 1320, 270);
            // The 601 zone exists only with ads on, and it lies to the left of 600 on the first
            // row.
            if(game.ads.adsEnabled) clickZone.addZone(control, 601 + shift, x - 1320 - 60 - 360, rowStep / 2, 360, 270);
            // Ids 602 to 607 take rows one to six.
            for(i = 0; i < 6; i++) clickZone.addZone(control, 602 + i + shift, x, rowStep * (i + 1) + rowStep / 2, 1110, 270);
        }
        else if(screen == 101 || screen == 102)
        {
            // Both settings menus share these two buttons, 900 above the centre and 901 below it.
            clickZone.addZone(control, 900 + shift, cx, cy - 300, 1800, 270);
            clickZone.addZone(control, 901 + shift, cx, cy + 400, 1800, 270);
        }
        else if(screen == 120 || screen == 121)
        {
            // right of the labels, in the rows that MenuGraphics gives them
            x = cx + ((game.screenHeightMode >= 3) ? 1000 : 1100) + 850;
            // Ids are in row order from the top, 600 apart: 201 at cy - 1200 down to 200 at cy +
            // 1200.
            int[] ids = {201, 202, 207, 203, 200};
            for(i = 0; i < ids.length; i++) clickZone.addZone(control, ids[i] + shift, x, cy + (i - 2) * 600, 750, 210);
        }
        else if(screen == 122 || screen == 123)
        {
            // A screenHeightMode of 3 or more moves the column 100 units left, as on the previous
            // screen.
            x = cx + ((game.screenHeightMode >= 3) ? 1200 : 1300) + 850;
            // Rows are offsets from cy + 300, so 206 ends at cy - 1200 and 208 at cy + 1200.
            int sy = cy + 300;
            clickZone.addZone(control, 206 + shift, x, sy - 1500, 750, 210);
            clickZone.addZone(control, 204 + shift, x, sy - 930, 750, 210);
            clickZone.addZone(control, 205 + shift, x, sy - 330, 750, 210);
            clickZone.addZone(control, 209 + shift, x, sy + 300, 750, 210);
            clickZone.addZone(control, 208 + shift, x, sy + 900, 750, 210);
        }
        else if(screen == 103 || screen == 104)
        {
            // There are two columns of three. Even i goes 1250 left of cx and odd i 1250 right,
            // with rows 700 apart from cy - 600, so 503 sits on the right at cy + 100.
            for(i = 0; i < 6; i++) clickZone.addZone(control, 500 + i + shift, cx + (i % 2 * 2 - 1) * 1250, cy - 600 + i / 2 * 700, 1110, 270);
        }
        else if(screen == 105)
        {
            // The fifth button, 304, exists only with ads on; rows are 650 apart, with 300 at cy -
            // 1300.
            int count = game.ads.adsEnabled ? 5 : 4;
            for(i = 0; i < count; i++) clickZone.addZone(control, 300 + i + shift, cx, cy + (i - 2) * 650, 1800, 270);
        }
        else if(screen == 109 || screen == 110)
        {
            // The single button is raised by half the banner height.
            clickZone.addZone(control, 700 + shift, cx, cy - game.bannerHeight / 2 + 900, 1110, 270);
        }
        else if(screen == 111)
        {
            // Four app tiles sit at cx - 3000, -1000, +1000 and +3000, then 608, 609 and 610 run
            // 2400 apart across the bottom.
            for(i = 0; i < 4; i++) clickZone.addZone(control, 800 + i + shift, cx + (i * 2 - 3) * 1000, cy - 500, 800, 800);
            for(i = 0; i < 3; i++) clickZone.addZone(control, 608 + i + shift, cx + (i - 1) * 2400, cy + 900, 1110, 270);
        }

        // The back button is added only on steady screens other than the main menu, so it never
        // appears during a switch.
        if(shift == 0 && screen != 100) clickZone.addBackButton(control);
    }

    public void startTransition(Game game, int mode, int from, int to, boolean up)
    {
        transitionMode = mode;
        transitionFrom = from;
        transitionTo = to;
        transitionUp = up;
        // The time starts at the end opposite to where it must finish, so next runs the full
        // length of the switch.
        game.switchAnimationTime = up ? 0.0 : SWITCH_MAX_TIME;
        // Entering the transition mode sends next into its switch branch from the next tick.
        game.switchGameMode(mode);
    }

    // Store pages and app links need the network; without it the error screen returns here.
    public void openStore(Context context, Game game, String url)
    {
        if(!Ads.isInternetConnectionEnabled(context))
        {
            // savedGameMode is overwritten here, so only the latest screen is remembered.
            game.savedGameMode = game.gameMode;
            game.switchGameMode(110);
            return;
        }
        startActivity(context, game, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // UI work is posted to the ads handler, as GDPR.checkGDPR posts its dialog.
    public void post(Game game, Runnable work)
    {
        try {
            game.ads.handler.post(work);
        } catch (Exception e) {
        }
    }

    public void startActivity(final Context context, Game game, final Intent intent)
    {
        post(game, new Runnable() {
            public void run() {
                try {
                    // A start that throws, as when no app handles the intent, is caught inside the
                    // posted work.
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    public void showHelp(final Context context, Game game)
    {
        post(game, new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder ww = new AlertDialog.Builder(context);
                    ww.setCancelable(true);
                    ww.setTitle(R.string.app_name);
                    ww.setMessage(R.string.help_text);
                    // With a null listener, the OK button only closes the dialog.
                    ww.setPositiveButton("  OK  ", null);
                    ww.create().show();
                } catch (Exception e) {
                }
            }
        });
    }

    // A ready interstitial is shown first, and Main finishes when it resumes after it.
    public void exit(Context context, final Game game)
    {
        // The interstitial is tried only with ads on; when it shows, exit stops here without
        // posting game.exit.
        if(game.ads.adsEnabled && game.ads.yandexInterstitialAd.try_to_show_interstitial_ad(context))
        {
            game.appMode = 101;
            return;
        }
        post(game, new Runnable() {
            public void run() {
                // game.exit runs from the posted work, not inside next.
                game.exit();
            }
        });
    }
}
