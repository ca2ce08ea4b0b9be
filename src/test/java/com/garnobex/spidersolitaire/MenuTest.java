/*
 * Checks each menu screen through MainRun. Tests tap zone ids of MenuStep's screens, wait for the
 * game modes they switch to, and check the saved options, dialogs and intents that follow. Intents
 * are read through lastStarted, which hands back each started intent once, so a check never sees
 * an earlier intent again.
 */
package com.garnobex.spidersolitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.garnobex.spidersolitaire.ads.MyAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends MainRun {

    /**
     * These preferences hold the saved options that these tests read back by key.
     */
    private SharedPreferences options() {
        return context().getSharedPreferences("options", Context.MODE_PRIVATE);
    }

    /** How many started intents lastStarted has already handed back. */
    private int seen;

    /** Waits for an intent started after the ones handed back before, and answers it. */
    private Intent lastStarted() throws Exception {
        phone.until(() -> phone.started.size() > seen, 2000);
        seen = phone.started.size();
        // The latest intent is returned, and seen makes the next call wait for a newer start.
        return phone.started.get(seen - 1);
    }

    @Test
    public void newGameDealsAtTheChosenDifficulty() throws Exception {
        // 501 picks two suits, stored as difficulty 2, with 50 cards left in the stock.
        start(100);
        tap(600);
        waitFor(103);
        tap(501);
        waitFor(1);
        assertEquals(2, game.difficulty);
        assertEquals(2, options().getInt("difficulty", 0));
        assertEquals(50, game.stockSize);
    }

    @Test
    public void gameMenuReplaysDealsAnewChangesDifficultyAndLeaves() throws Exception {
        start(100);
        tap(600);
        tap(500);
        waitFor(1);
        byte[] dealt = game.grid.clone();

        // 104 opens the game menu 105; there, 300 deals the same cards again and 301 deals new
        // ones.
        tap(104);
        waitFor(105);
        tap(300);
        waitFor(1);
        assertArrayEquals(dealt, game.grid);

        tap(104);
        tap(301);
        waitFor(1);
        assertFalse(java.util.Arrays.equals(dealt, game.grid));

        tap(104);
        // 302 opens the difficulty choice 104, back returns from it to 105, and 303 leaves to the
        // main menu.
        tap(302);
        waitFor(104);
        phone.key(KeyEvent.KEYCODE_BACK);
        waitFor(105);
        tap(303);
        waitFor(100);
    }

    @Test
    public void graphicsAndSoundSettingsChangeAndAreSaved() throws Exception {
        start(100);
        tap(603);
        waitFor(101);
        tap(900);
        waitFor(120);
        Bitmap card = phone.main.graphics.cards[0];
        // One tap on each option moves it one step from its default.
        for (int id : new int[] {201, 202, 207, 203, 200}) tap(id);

        assertEquals(1, game.backCardColor);
        assertTrue(game.smallCardsCollection);
        assertNotEquals(card, phone.main.graphics.cards[0]);
        assertEquals(1, game.backgroundColor);
        // Speed 3 reaches the animation as 0.6, and volume 3 reaches the sound as 0.99.
        assertEquals(3, game.animationSpeed);
        assertEquals(0.6, game.animation.speed, 1e-9);
        assertEquals(3, game.soundVolume);
        assertEquals(0.99f, game.sound.volume, 1e-6);
        assertEquals(1, options().getInt("backColor", 0));
        assertTrue(options().getBoolean("collection", false));
        assertEquals(1, options().getInt("background", 0));
        assertEquals(3, options().getInt("animation", 0));
        assertEquals(3, options().getInt("sound", 0));

        // 400 stands for any back button; it returns to the settings menu 101.
        tap(400);
        waitFor(101);
    }

    @Test
    public void controlAndLanguageSettingsFromTheGameChangeAndAreSaved() throws Exception {
        start(100);
        // The settings reached from the table are 102 and 123, each one above its main-menu
        // counterpart.
        tap(600);
        tap(500);
        waitFor(1);
        tap(103);
        waitFor(102);
        tap(901);
        waitFor(123);
        // Each toggle is tapped once, so every flag flips and language goes from 0 to 1.
        for (int id : new int[] {206, 204, 205, 209, 208}) tap(id);

        assertTrue(game.distributeToEmptyColumns);
        assertFalse(game.keyBackCallsPanel);
        assertTrue(game.lowerLocateColumns);
        assertTrue(game.hideNavBar);
        assertEquals(1, game.language);
        assertTrue(options().getBoolean("empty", false));
        assertFalse(options().getBoolean("key", true));
        assertTrue(options().getBoolean("locate", false));
        assertTrue(options().getBoolean("navbar", false));
        assertEquals(1, options().getInt("language", 0));
        // The hidden navigation bar shows up in the window's system UI flags.
        int flags = phone.main.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        phone.key(KeyEvent.KEYCODE_BACK);
        waitFor(102);
        phone.key(KeyEvent.KEYCODE_BACK);
        waitFor(1);
    }

    @Test
    public void myVictoriesShowsAndGoesBack() throws Exception {
        start(100);
        tap(604);
        waitFor(108);
        tap(400);
        waitFor(100);
    }

    @Test
    public void helpShowsTheRules() throws Exception {
        start(100);
        tap(602);
        phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context().getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals(context().getString(R.string.help_text), shadowOf(dialog).getMessage());
    }

    @Test
    public void rateShareAndMarketStartTheirIntents() throws Exception {
        start(100);
        String store = "market://details?id=com.garnobex.spidersolitaire";
        // 605 starts the store page, and back from it returns to the main menu.
        tap(605);
        assertEquals(store, lastStarted().getData().toString());
        phone.key(KeyEvent.KEYCODE_BACK);
        waitFor(100);
        // 606 starts a send intent whose text carries the app's id.
        tap(606);
        Intent share = lastStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.garnobex.spidersolitaire"));
        phone.key(KeyEvent.KEYCODE_BACK);
        waitFor(100);
        // 607 opens the recommended apps, 610 the maker search and 801 the store page of the app
        // in the second slot.
        tap(607);
        waitFor(111);
        tap(610);
        assertEquals("market://search?q=pub:Garnobex", lastStarted().getData().toString());
        phone.key(KeyEvent.KEYCODE_BACK);
        waitFor(111);
        MyAds myAds = game.ads.myAds;
        tap(801);
        assertEquals(myAds.apps.getApp(myAds.appIndex2).url, lastStarted().getData().toString());
    }

    @Test
    public void withoutNetworkStorePagesShowTheNetworkError() throws Exception {
        start(100);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every store link shows screen 110 and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(605);
        waitFor(110);
        // The error screen's button or back returns to where it came from: 100 the first time,
        // then 111.
        tap(700);
        waitFor(100);
        tap(607);
        waitFor(111);
        tap(610);
        waitFor(110);
        tap(400);
        waitFor(111);
        assertTrue(phone.started.isEmpty());
    }

    @Test
    public void recommendPageNextShowsTheFollowingApps() throws Exception {
        start(100);
        tap(607);
        waitFor(111);
        MyAds myAds = game.ads.myAds;
        // The next page should start one past the last app shown, wrapping at the list size.
        int next = (myAds.appIndex4 + 1) % myAds.apps.getSize();
        tap(609);
        phone.until(() -> myAds.appIndex1 == next, 2000);
        assertEquals(next, myAds.appIndex1);
        assertEquals((next + 3) % myAds.apps.getSize(), myAds.appIndex4);
        assertNotNull(myAds.appBitmap4);
        phone.key(KeyEvent.KEYCODE_BACK);
        waitFor(100);

        // With fewer apps than slots, the first page still starts at an app of the list.
        myAds.apps.apps.subList(2, myAds.apps.getSize()).clear();
        for (int i = 0; i < 40; i++) {
            myAds.generateFirstAppIndex(context());
            assertTrue("app " + myAds.appIndex1, myAds.appIndex1 >= 0 && myAds.appIndex1 < 2);
        }
    }

    @Test
    public void exitWithoutAReadyInterstitialFinishesMain() throws Exception {
        start(100);
        tap(607);
        waitFor(111);
        tap(608);
        // With no interstitial ready, exit posts game.exit and Main starts finishing.
        assertTrue(phone.until(() -> phone.main.isFinishing(), 2000));
    }

    @Test
    public void exitWithAReadyInterstitialShowsItAndFinishesAfterIt() throws Exception {
        start(100);
        // Waits for status 4 and zeroes interstitialNextTime, the state under which this test
        // expects the ad to show.
        phone.until(() -> game.ads.yandexInterstitialAd.adStatus == 4, 5000);
        game.ads.yandexInterstitialAd.interstitialNextTime = 0;
        tap(607);
        waitFor(111);
        tap(608);
        // Exit starts the ad's show activity, sets appMode 101 and leaves Main open.
        assertEquals("com.yandex.mobile.ads.interstitial.SHOW", lastStarted().getAction());
        assertEquals(101, game.appMode);
        assertFalse(phone.main.isFinishing());
        // The interstitial covers Main; Main finishes when it comes back.
        phone.key(KeyEvent.KEYCODE_BACK);
        assertTrue(phone.main.isFinishing());
    }

    @Test
    public void removeAdsOpensTheStoreAndLeavesAdsOn() throws Exception {
        start(100);
        // 601 only opens the store page: ads stay on and the menu stays at 100.
        tap(601);
        assertEquals("market://details?id=com.garnobex.spidersolitaire", lastStarted().getData().toString());
        phone.frames(200);
        assertTrue(game.ads.adsEnabled);
        assertEquals(100, game.gameMode);
    }
}
