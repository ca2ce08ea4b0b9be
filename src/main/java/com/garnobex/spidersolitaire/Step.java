/*
 * Advances the app by one tick: next resets the click zone, moves the wrapping clocks, marks the
 * tick idle, then runs the game, menu or loading step according to appMode and gameMode. Game and
 * menu steps both run in one tick when gameMode lies in 50..98 or -98..-50.
 */
package com.garnobex.spidersolitaire;

import android.content.Context;

import java.util.TimerTask;

// Game step logic for the MainLoop
public class Step {

    // step logic for every game element
    public Step() {
        gameStep = new GameStep();
        menuStep = new MenuStep();
        loadingStep = new LoadingStep();
    }

    public GameStep gameStep;
    public MenuStep menuStep;
    public LoadingStep loadingStep;

    public void next(Main main, TimerTask mainLoop, Context context, Game game,
                     Control control, Loader loader, Sound sound) {

        // Reset the click zone
        game.clickZone.reset(control);

        // time wraps into 0..65535; 65530 plus a step of 10 gives 65540, which becomes 4.
        game.time += game.step;
        if (game.time >= 65535 + 1) {
            game.time -= 65535 + 1;
        }

        // idle restarts as true each tick, while previousIdle holds the value the last tick ended
        // with.
        game.previousIdle = game.idle;
        game.idle = true;

        // intTime counts ticks modulo 65536.
        game.intTime = (game.intTime + 1) % (65535 + 1);

        if (game.appMode == 3) {
            // game modes
            if (game.gameMode < 99 && game.gameMode > -99) {
                gameStep.next(context, game, loader, control);
            }

            // menu modes
            if (game.gameMode >= 50 || game.gameMode <= -50) {
                menuStep.next(context, game, loader, control);
            }
        } else if (game.appMode == 1 ||
                game.appMode == -1 ||
                game.appMode == 2 ||
                game.appMode == -2) {

            // Loading runs for appMode 1, -1, 2 and -2; any other appMode steps nothing.
            loadingStep.next(context, game, loader, control);

        }
    }
}
