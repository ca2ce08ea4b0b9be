package com.garnobex.spidersolitaire;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Test helper: Main run by the start (Play) on a 1280x720 display, with its own loop, and a deal
 * laid out in the file that Main continues a game from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public abstract class MainRun {
    public Play phone = new Play();
    public Game game;

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts Main and runs it until its first load has entered the given game mode. */
    public void start(int gameMode) throws Exception {
        phone.start();
        game = phone.main.game;
        waitFor(gameMode);
    }

    public void waitFor(int gameMode) throws Exception {
        assertTrue("game mode " + game.gameMode + " instead of " + gameMode,
                phone.until(() -> game.appMode == 3 && game.gameMode == gameMode && !game.animation.enabled, 15000));
        phone.frames(100);
    }

    @After
    public void destroy() {
        if (phone.main != null && !phone.main.isDestroyed()) phone.destroy();
    }

    /** Taps the centre of the zone with this id, once the screen shows it; 400 is any back button. */
    public void tap(int id) throws Exception {
        int[] at = new int[2];
        assertTrue("no zone " + id, phone.until(() -> {
            ClickZone zone = game.clickZone;
            for (int i = 0; i < zone.count; i++) {
                if (zone.id[i] == id || (id == 400 && zone.id[i] >= 400 && zone.id[i] <= 402)) {
                    at[0] = zone.x[i];
                    at[1] = zone.y[i];
                    return true;
                }
            }
            return false;
        }, 5000));
        phone.drag(px(at[0]), px(at[1]), px(at[0]), px(at[1]));
    }

    public int px(int units) {
        return units * game.zoom / 60;
    }

    /** Card value: suit 0..5, rank 1 (ace) .. 13 (king); negative for a closed card. */
    public static int card(int suit, int rank) {
        return suit * 13 + rank;
    }

    /**
     * Writes a saved game in the format of Loader.saveContinueStatusGame, with no undo history,
     * so that the next start of Main continues it.
     */
    public void saveDeal(int difficulty, int[][] columns, int[] stock, int solved) throws Exception {
        Context context = context();
        FileOutputStream file = context.openFileOutput("continue", Context.MODE_PRIVATE);
        file.write(difficulty);
        file.write(columns.length);
        for (int[] column : columns) {
            file.write(column.length);
            for (int value : column) file.write(value < 0 ? 127 - value : value);
        }
        file.write(stock.length);
        for (int value : stock) file.write(value);
        file.write(solved);
        for (int i = 0; i < solved; i++) file.write(12);
        file.write(new byte[5]);
        file.close();
        file = context.openFileOutput("start", Context.MODE_PRIVATE);
        file.write(new byte[Loader.FAMILY_COUNT[difficulty - 1] * 13 * difficulty]);
        file.close();
        context.getSharedPreferences("progress", Context.MODE_PRIVATE).edit().putBoolean("continue", true).commit();
    }

    /** The column's cards from the top, as the grid holds them. */
    public int[] column(int column) {
        int height = game.getHeightOfColumn(column);
        int[] cards = new int[height];
        for (int row = 0; row < height; row++) cards[row] = game.grid[row * game.columns + column];
        return cards;
    }

    /** Screen pixels of the column's card at a row, as GameStep lays the table out. */
    public int[] cardAt(int column, int row) {
        int closed = Math.min(row, game.getHeightOfCloseColumn(column));
        int y = (int) (game.gridTop + closed * game.closeRowStep + (row - closed) * game.rowSteps[column]);
        return new int[] {px(game.gridLeft + (int) (column * game.columnStep)), px(y + game.cardHeight2)};
    }

    public void drag(int fromColumn, int fromRow, int toColumn, int toRow) throws Exception {
        int[] from = cardAt(fromColumn, fromRow);
        int[] to = cardAt(toColumn, toRow);
        phone.drag(from[0], from[1], to[0], to[1]);
        phone.until(() -> !game.animation.enabled, 5000);
        phone.frames(100);
    }
}
