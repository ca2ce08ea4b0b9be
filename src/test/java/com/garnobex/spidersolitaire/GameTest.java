/*
 * Runs the game on a simulated device through MainRun. Each test either deals from the menus or
 * writes a deal with saveDeal and starts Main on it. It then taps zones, drags cards or presses
 * keys, and checks the grid, stock, game modes, sounds and saved options. Cards are suit * 13 +
 * rank and negative when closed, so -9 is a closed nine of suit 0.
 */
package com.garnobex.spidersolitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameTest extends MainRun {
    /**
     * Ten cards of rank 10, one for each column when the stock is dealt.
     */
    private static final int[] TEN = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10};

    private void tapStock() throws Exception {
        // A press and release at the same point over the stock deals it; waiting for the animation
        // and then 100 frames lets the deal settle.
        phone.drag(px(game.gridRight), px(game.stockTop + game.cardHeight2), px(game.gridRight), px(game.stockTop + game.cardHeight2));
        phone.until(() -> !game.animation.enabled, 5000);
        phone.frames(100);
    }

    private boolean played(int resId) {
        // True once the sound pool has played that raw resource during this test.
        return shadowOf(game.sound.soundPool).wasResourcePlayed(resId);
    }

    private void checkDeal(int difficulty) {
        assertEquals(difficulty, game.difficulty);
        assertEquals(50, game.stockSize);
        // Counts copies of each value from 1 to 13 * difficulty across the table and stock; 104
        // cards split evenly give 8 copies at one suit, 4 at two and 2 at four.
        int[] copies = new int[13 * difficulty + 1];
        for (int column = 0; column < 10; column++) {
            int[] cards = column(column);
            // Columns 0 to 3 hold six cards and the rest five, 54 in all, plus 50 in the stock.
            assertEquals(column < 4 ? 6 : 5, cards.length);
            for (int row = 0; row < cards.length; row++) {
                // Only the last card of each column is open.
                assertEquals(row == cards.length - 1, cards[row] > 0);
                // Math.abs counts a closed card under its open value.
                copies[Math.abs(cards[row])]++;
            }
        }
        for (int i = 0; i < game.stockSize; i++) copies[game.stock[i]]++;
        for (int value = 1; value < copies.length; value++) assertEquals(104 / (13 * difficulty), copies[value]);
    }

    @Test
    public void newDealsLayTheTableAtOneTwoAndFourSuits() throws Exception {
        // From the main menu, 600 opens the difficulty choice and 500 deals one suit; then 104 and
        // 302 reopen the choice from the game for two and four suits.
        start(100);
        tap(600);
        tap(500);
        waitFor(1);
        checkDeal(1);
        for (int id : new int[] {501, 503}) {
            tap(104);
            tap(302);
            tap(id);
            waitFor(1);
            checkDeal(id - 499);
        }
    }

    @Test
    public void draggingMovesRunsOntoOneRankHigherElseReturnsThemOrShowsAGhost() throws Exception {
        saveDeal(1, new int[][] {{-9, 6}, {-2, 5}, {9}, {7, 3}, {1}, {1}, {1}, {1}, {1}, {1}}, new int[0], 0);
        start(1);

        // Moves the 5 from column 1 onto the 6 of column 0, and the closed 2 it uncovers opens.
        drag(1, 1, 0, 1);
        assertArrayEquals(new int[] {-9, 6, 5}, column(0));
        assertArrayEquals(new int[] {2}, column(1));

        // The 9 does not fit on the 5, so it goes back to column 2 and column 0 is unchanged.
        drag(2, 0, 0, 2);
        assertArrayEquals(new int[] {9}, column(2));
        assertArrayEquals(new int[] {-9, 6, 5}, column(0));

        // The 7 heads no run (a 3 lies on it): pressing it shows its ghost.
        int[] seven = cardAt(3, 0);
        phone.drag(seven[0], px(game.gridTop + 60), seven[0], px(game.gridTop + 60));
        // The ghost marks column 3, and no card moves.
        assertEquals(3, game.ghostPosition);
        assertTrue(played(R.raw.show));
        assertArrayEquals(new int[] {7, 3}, column(3));
    }

    @Test
    public void aHeldPressFiresALongClickAtFrameStepsBelowOne() {
        Control control = new Control();
        control._mouseMode = Control.MOUSE_DOWN;
        boolean fired = false;
        // 60 frames a second give steps of about 0.33; ten steps of 50 ms make a long click.
        for (int frame = 0; frame < 40; frame++) {
            control.getMouse(0.33);
            fired |= control.longClick;
        }
        assertTrue(fired);
    }

    @Test
    public void dealingIsRefusedWhileASlotIsEmptyUnlessItIsAllowed() throws Exception {
        // Column 9 is empty and the stock holds ten 10s.
        saveDeal(1, new int[][] {{5}, {5}, {5}, {5}, {5}, {5}, {5}, {5}, {5}, {}}, TEN, 0);
        start(1);
        // With distribution to empty columns off, the deal is refused: screen 109 opens, the no
        // sound plays and the stock keeps all ten cards.
        tapStock();
        waitFor(109);
        assertTrue(played(R.raw.no));
        assertEquals(10, game.stockSize);
        // 700 closes the notice and returns to the table.
        tap(700);
        waitFor(1);

        // 103 on the table opens settings 102, 901 opens the control options 123 and 206 turns
        // distribution to empty columns on; two back presses then return to the table.
        tap(103);
        tap(901);
        tap(206);
        phone.key(KeyEvent.KEYCODE_BACK);
        waitFor(102);
        phone.key(KeyEvent.KEYCODE_BACK);
        waitFor(1);
        // Now the deal goes through: every column gets a 10, column 9 included, and the stock
        // empties.
        tapStock();
        assertEquals(0, game.stockSize);
        assertArrayEquals(new int[] {5, 10}, column(0));
        assertArrayEquals(new int[] {10}, column(9));
    }

    @Test
    public void aCompleteSuitLeavesAndTheLastOneWins() throws Exception {
        // Seven suits are already solved and column 0 holds king down to 2, so the ace from column
        // 1 finishes the eighth and last suit.
        saveDeal(1, new int[][] {{13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2}, {1}, {}, {}, {}, {}, {}, {}, {}, {}}, new int[0], 7);
        start(1);
        // The ace goes onto the 2 at row 11; the complete run leaves column 0, and mode 2 is
        // entered.
        drag(1, 0, 0, 11);
        waitFor(2);
        assertEquals(8, game.solvedColumns);
        assertEquals(0, game.getHeightOfColumn(0));
        // The one-suit win count rises to 1 and is stored as score0.
        assertEquals(1, game.score[0]);
        assertEquals(1, context().getSharedPreferences("options", Context.MODE_PRIVATE).getInt("score0", 0));

        // After the win animation, a tap at the centre of the 1280 by 720 screen opens screen 108.
        phone.frames(1200);
        phone.drag(640, 360, 640, 360);
        waitFor(108);
    }

    @Test
    public void undoAndRedoTakeBackMovesDealsAndSolvedSuits() throws Exception {
        // With key set to false, the back key undoes a move instead of opening the top panel.
        context().getSharedPreferences("options", Context.MODE_PRIVATE).edit().putBoolean("key", false).commit();
        saveDeal(1, new int[][] {{-9, 6}, {-3, 5}, {13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2}, {1}, {10}, {10}, {10}, {10}, {10}, {10}},
                TEN, 0);
        start(1);

        drag(1, 1, 0, 1);
        assertArrayEquals(new int[] {3}, column(1));
        // 100 undoes the move and closes column 1's 3 again; 101 then redoes it.
        tap(100);
        phone.until(() -> !game.animation.enabled, 5000);
        assertArrayEquals(new int[] {-3, 5}, column(1));
        assertArrayEquals(new int[] {-9, 6}, column(0));
        tap(101);
        phone.until(() -> !game.animation.enabled, 5000);
        assertArrayEquals(new int[] {3}, column(1));
        assertArrayEquals(new int[] {-9, 6, 5}, column(0));

        // The ace goes onto the 2 at row 11 of column 2, which completes a suit that leaves the
        // column.
        drag(3, 0, 2, 11);
        phone.until(() -> game.solvedColumns == 1 && !game.animation.enabled, 5000);
        assertEquals(0, game.getHeightOfColumn(2));
        // Back undoes the solved suit and the move together: 12 cards return to column 2 and the
        // ace to column 3.
        phone.key(KeyEvent.KEYCODE_BACK);
        phone.until(() -> game.getHeightOfColumn(3) == 1 && !game.animation.enabled, 5000);
        assertEquals(0, game.solvedColumns);
        assertEquals(12, game.getHeightOfColumn(2));
        assertArrayEquals(new int[] {1}, column(3));

        // A deal puts a 10 on each column, and undo puts all ten back in the stock.
        tapStock();
        assertEquals(0, game.stockSize);
        assertArrayEquals(new int[] {1, 10}, column(3));
        tap(100);
        phone.until(() -> !game.animation.enabled, 5000);
        assertEquals(10, game.stockSize);
        assertArrayEquals(new int[] {1}, column(3));
    }

    @Test
    public void hintShowsTheFoundMovesOneAfterTheOther() throws Exception {
        // The test expects exactly two hints, one for each 5 onto the 6 of column 0.
        saveDeal(1, new int[][] {{-9, 6}, {-9, 5}, {-9, 5}, {13}, {13}, {13}, {13}, {13}, {13}, {13}}, new int[0], 0);
        start(1);
        assertEquals(2, game.hintsCount);
        // the two 5s, each onto the 6 of column 0, in the order that checkHint gives
        long first = (1 + 10) + (0 + 10) * 65536L;
        long second = (2 + 10) + (0 + 10) * 65536L;
        // The order of the two hints is not fixed, so the test checks their sum and one member.
        assertEquals(first + second, game.hint[0] + game.hint[1]);
        assertTrue(game.hint[0] == first || game.hint[0] == second);

        for (int i = 0; i < 2; i++) {
            // 102 shows the next hint; its animation runs from the source column's x to column 0
            // at gridLeft.
            tap(102);
            assertEquals(i, game.hintPos);
            // The first hint's low part, 11 % 10, gives column 1 back.
            int from = (int) (game.hint[i] % 65536L) % 10;
            assertEquals(game.gridLeft + (int) (from * game.columnStep), game.hintAnimationX1);
            assertEquals(game.gridLeft, game.hintAnimationX2);
            phone.until(() -> !game.hintAnimationEnabled, 3000);
        }
    }

    @Test
    public void menuAndBackKeysOpenAndCloseTheTopPanel() throws Exception {
        saveDeal(1, new int[][] {{5}, {5}, {5}, {5}, {5}, {5}, {5}, {5}, {5}, {5}}, new int[0], 0);
        start(1);
        // The top panel starts fully open, in mode 2.
        assertEquals(2, game.topPanelAnimationMode);
        // Menu closes the panel to height 0 and opens it again; with the default key option, back
        // closes it too.
        phone.key(KeyEvent.KEYCODE_MENU);
        phone.until(() -> game.topPanelAnimationMode == 0, 2000);
        assertEquals(0, game.topPanelHeight);
        phone.key(KeyEvent.KEYCODE_MENU);
        phone.until(() -> game.topPanelAnimationMode == 2, 2000);
        assertEquals(game.topPanelMaxHeight, game.topPanelHeight);
        phone.key(KeyEvent.KEYCODE_BACK);
        assertTrue(phone.until(() -> game.topPanelAnimationMode == 0, 2000));
    }

    @Test
    public void aGameLeftIsContinuedButNotFromTheMainMenu() throws Exception {
        start(100);
        tap(600);
        tap(500);
        waitFor(1);
        // One deal from the stock leaves 40 cards and one undo step.
        tapStock();
        byte[] grid = game.grid.clone();

        // Pausing cancels Main's timer, and after resume the same grid is shown.
        phone.controller.pause();
        phone.until(() -> phone.main.timerCancelled, 5000);
        phone.controller.resume();
        waitFor(1);
        assertArrayEquals(grid, game.grid);

        // A new Main continues the saved game with its grid, stock and undo position.
        phone.restart();
        game = phone.main.game;
        waitFor(1);
        assertArrayEquals(grid, game.grid);
        assertEquals(40, game.stockSize);
        assertEquals(1, game.undoPos);

        // After leaving through 303 to the main menu, a new Main starts on the main menu instead
        // of in the game.
        tap(104);
        tap(303);
        waitFor(100);
        phone.restart();
        game = phone.main.game;
        waitFor(100);
    }

    @Test
    public void gdprNoticeIsShownOnceInTheEuAndItsAboutOpensThePolicy() throws Exception {
        // The default zone is restored in finally so later tests keep it.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Outside the EU, no notice appears within 300 frames.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            start(100);
            phone.frames(300);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // In Paris the notice appears after a restart, and its neutral button starts an intent
            // for the policy page.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            phone.restart();
            game = phone.main.game;
            waitFor(100);
            phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(context().getString(R.string.gdpr_text), shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            phone.frames(100);
            Intent policy = phone.started.get(0);
            assertEquals("http://policy.example/p/privacy-policy-en.html", policy.getData().toString());

            // A third start shows no new dialog, so the latest dialog is still the one above.
            phone.restart();
            game = phone.main.game;
            waitFor(100);
            phone.frames(300);
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void languageIsTakenFromTheDeviceLocaleAtFirstStart() throws Exception {
        // ru, uk and be choose language 1 and de chooses 0; each is checked on a fresh Main that
        // is destroyed afterwards.
        for (String locale : new String[] {"ru", "uk", "be", "de"}) {
            RuntimeEnvironment.setQualifiers("+" + locale);
            phone.start();
            assertEquals(locale, locale.equals("de") ? 0 : 1, phone.main.game.language);
            phone.destroy();
        }
    }
}
