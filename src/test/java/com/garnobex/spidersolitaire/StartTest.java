/*
 * Two start-up tests on the phone harness: one watches the first load settle and checks the click
 * zones it registers, the other checks the decoded bitmaps and that a pause with an undrawn frame
 * still stops the timer.
 */
package com.garnobex.spidersolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class StartTest extends MainRun {

    @Test
    public void firstLoadStandsInMainMenuWithItsButtons() throws Exception {
        phone.start();
        game = phone.main.game;
        Set<Integer> appModes = new HashSet<>();
        // add returns false only for a mode already seen, so the wait ends once appMode is 3 for a
        // second time with gameMode 100, e.g. 1, 3, 3; every mode passed on the way is kept.
        phone.until(() -> !appModes.add(game.appMode) && game.appMode == 3 && game.gameMode == 100, 15000);
        assertTrue(appModes.contains(1));
        waitFor(100);

        Set<Integer> zones = new HashSet<>();
        for (int i = 0; i < game.clickZone.count; i++) zones.add(game.clickZone.id[i]);
        // Ids 600 to 607 must each be among the first count zones registered.
        for (int id = 600; id <= 607; id++) assertTrue("zone " + id, zones.contains(id));
    }

    @Test
    public void loadDecodesEveryBitmapAndTheAppsIndex() throws Exception {
        start(100);
        Graphics graphics = phone.main.graphics;
        for (Field field : Graphics.class.getFields()) {
            if (field.getType() == Bitmap.class && !field.getName().equals("loading")) {
                assertNotNull(field.getName(), field.get(graphics));
            }
        }
        for (Bitmap card : graphics.cards) assertEquals(120, card.getWidth());
        for (Bitmap back : graphics.backCards) assertEquals(166, back.getHeight());
        assertEquals(6, game.ads.myAds.apps.getSize());

        // Main pauses with a frame posted that the hidden window never draws; its timer still
        // stops. Coming back to the app takes the short reload, which shows the loading image.
        phone.main.graphics.drawComplete = false;
        phone.controller.pause();
        // Polls with sleep rather than frames, which would draw the window.
        for (int ms = 0; ms < 2000 && !phone.main.timerCancelled; ms += 20) Thread.sleep(20);
        assertTrue(phone.main.timerCancelled);
        phone.controller.resume();
        waitFor(100);
        assertNotNull(graphics.loading);
    }
}
