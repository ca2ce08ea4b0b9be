/*
 * Renders one frame of the game onto a Canvas from the state held in Game and the current Control
 * snapshot. For gameMode 2 it draws only a finish screen of 32 pulsing balls. For the other listed
 * modes it draws the table in layers: stock piles, solved piles, the card grid with hint
 * highlights, the moving hint ball, the ghost card, and finally either the held hand or the
 * running animation. The two easing helpers shape the hint ball's path over its 22-unit animation.
 * Any other gameMode draws nothing.
 */
package com.garnobex.spidersolitaire;

import android.graphics.Canvas;

/**
 * Draws the game table, hints and the finish animation
 */
public class GameGraphics {

    /**
     * Zero until t = 0.4, then a quarter sine wave: 1.6667 stretches 0.4..1 onto 0..1, so t = 0.7
     * gives sin(π/4) ≈ 0.707 and t = 1 gives 1.
     */
    public double delayedSineEase(double t) {
        if (t < 0.4) return 0.0;
        return Math.sin((t - 0.4) * 1.66666666666 * Math.PI / 2);
    }

    /**
     * Linear from 0 to 1 over 0.2..0.8 and clamped outside that range; for example, t = 0.5 gives
     * 0.5.
     */
    public double clampedRamp(double t) {
        if (t < 0.2) return 0.0;
        if (t > 0.8) return 1.0;
        return ((t - 0.2) * 1.66666666666);
    }

    public void draw(Graphics graphics, Game game, Canvas c, Control control) {
        int gameMode = game.gameMode;

        if (gameMode == 1 || gameMode == 50 || gameMode == 51 || gameMode == 52 || gameMode == 53 || gameMode == 54 || gameMode == 56 || gameMode == 55 || gameMode == 2) {
            if (gameMode == 2) {
                int size;
                int alpha, i;
                int a;
                graphics.drawFinishBackground(c, game);

                a = 255;
                // The whole finish scene fades in over the first 20 units of finishTime; for
                // example, finishTime 10 gives a = 127.
                if (game.finishTime < 20) a = (int) (255.0 * game.finishTime / 20.0);

                for (i = 0; i < 32; i++) {
                    size = (int) ((game.finishSY[i]) * 10.0);
                    // Each ball pulses between about 126 and 254, at a rate set by its x position
                    // modulo 5, so the balls flicker out of step.
                    alpha = (int) (190 + 64.0 * Math.sin(game.time * (1.0 + (game.finishX[i] % 5.0))));
                    // The two 42×42 sprites at source x 0 and 42 are cross-faded by finishA[i];
                    // three 0..255 factors are multiplied and divided by 255 twice, e.g.
                    // 255·255·254/255/255 = 254.
                    graphics.smoothAlphaPaint.setAlpha(game.finishA[i] * a * alpha / 255 / 255);
                    graphics.drawBitmap(c, graphics.balls, (int) game.finishX[i], (int) game.finishY[i], size, size, 0, 0, 42, 42, graphics.smoothAlphaPaint, 4);
                    graphics.smoothAlphaPaint.setAlpha((255 - game.finishA[i]) * a * alpha / 255 / 255);
                    graphics.drawBitmap(c, graphics.balls, (int) game.finishX[i], (int) game.finishY[i], size, size, 42, 0, 42, 42, graphics.smoothAlphaPaint, 4);
                }

                return;
            }

            graphics.drawGameBackground(c, game);

            int x;
            int i, j;
            boolean lit;
            lit = false;
            // The stock is highlighted only while a press both started and currently sits over the
            // stock row and the span of the stock piles, with the pointer still on screen.
            if (control.mouseMode >= Control.MOUSE_DOWN_OR_MOVE && game.stockSize > 0) {
                if (control.mouseY >= game.stockTop && control.mouseY < game.stockTop + game.cardHeight && control.mouseStartY >= game.stockTop && control.mouseStartY < game.stockTop + game.cardHeight) {
                    if (control.mouseY < game.screenHeight) {
                        // x is the left edge of the leftmost stock pile; e.g. stockSize 50 with 10
                        // columns gives 5 piles, so x = gridRight − (int)(4·stockStep) +
                        // cardWidth2.
                        x = game.gridRight - (int) ((game.stockSize / game.columns - 1) * game.stockStep) + game.cardWidth2;
                        if (control.mouseX >= x - game.cardWidth && control.mouseX < game.gridRight + game.cardWidth2 && control.mouseStartX >= x - game.cardWidth && control.mouseStartX < game.gridRight + game.cardWidth2) {
                            graphics.lightPaint.setAlpha(180);
                            lit = true;
                        }
                    }
                }
            }

            // One face-down pile is drawn for each full deal of one card per column, stacked
            // leftward from gridRight; when lit, a copy with lightPaint is drawn on top.
            for (i = 0; i < game.stockSize / game.columns; i++) {
                graphics.drawBitmap(c, graphics.backCards[game.backCardColor], game.gridRight - ((int) (i * game.stockStep)), game.stockTop, null, 1);
                if (lit)
                    graphics.drawBitmap(c, graphics.backCards[game.backCardColor], game.gridRight - ((int) (i * game.stockStep)), game.stockTop, graphics.lightPaint, 1);
            }

            // Completed sequences stack rightward from gridLeft, each shown as one face-up card.
            for (i = 0; i < game.solvedColumns; i++)
                graphics.drawBitmap(c, graphics.cards[game.solved[i]], game.gridLeft + ((int) (i * game.stockStep)), game.stockTop, null, 1);

            for (i = 0; i < game.columns; i++) {
                x = game.gridLeft + (int) (i * game.columnStep);
                double y = game.gridTop;
                // grid is row-major with game.columns cells per row: positive values are face-up
                // cards (index card−1), negative values are face-down, and 0 is empty. y is a
                // running sum that advances by the column's face-up step or by closeRowStep for
                // face-down cards.
                for (j = 0; j < 256; j++) { // j = row
                    int ty = (int) y;
                    int position = i + j * game.columns;
                    byte card = game.grid[position];
                    // An empty cell ends the column, except at row 0, where an empty column still
                    // gets hint highlights before the break below.
                    if (card == 0) {
                        if (j > 0) break;
                    }
                    if (card > 0) {
                        graphics.drawBitmap(c, graphics.cards[card - 1], x, ty, null, 1);
                        y += game.rowSteps[i];
                    } else if (card < 0) {
                        graphics.drawBitmap(c, graphics.backCards[game.backCardColor], x, ty, null, 1);
                        y += game.closeRowStep;
                    }

                    if (game.hintAnimationEnabled) {
                        int columns = game.columns;
                        position = i + j * columns;

                        // A hint packs two grid positions: the low 16 bits give the source card
                        // and the high bits the target; e.g. 0x0003000C gives cardA 12 and cardB
                        // 3.
                        long hint = game.hint[game.hintPos];
                        int cardA = (int) (hint % 0x10000L);
                        int cardB = (int) (hint / 0x10000L);

                        double t = game.hintAnimationTime;

                        if (t <= 22.0) {
                            // Tints the source card and every card below it in its column; alpha
                            // rises to 170 by t = 5.5, is capped at 110, then falls to 0 at t =
                            // 22.
                            if (position >= cardA && position % columns == (cardA % columns)) {
                                int alpha;
                                if (t <= 5.5)
                                    alpha = (int) (170.0 * ((t) / 5.5));
                                else
                                    alpha = (int) (170.0 * ((22.0 - t) / 16.5));
                                if (alpha < 0)
                                    alpha = 0;
                                else if (alpha > 110)
                                    alpha = 110;
                                graphics.alphaPaint.setAlpha(alpha);
                                graphics.drawBitmap(c, graphics.magentaCard, x, ty, graphics.alphaPaint, 1);
                            }
                        }


                        // The target glows in the second half: alpha climbs from 0 at t = 11
                        // toward 200 at 16.5, is capped at 160, and returns to 0 at t = 22.
                        if (t >= 11.0) {
                            if (position == cardB) {
                                int alpha;
                                if (t <= 16.5)
                                    alpha = (int) (200.0 * ((t + 11 - 22) / 5.5));
                                else
                                    alpha = (int) (200.0 * ((22.0 - t) / 5.5));
                                if (alpha < 0)
                                    alpha = 0;
                                else if (alpha > 160)
                                    alpha = 160;
                                graphics.alphaPaint.setAlpha(alpha);
                                graphics.drawBitmap(c, graphics.yellowCard, x, ty, graphics.alphaPaint, 1);
                            }
                        }
                    }

                    if (card == 0) {
                        break;
                    }
                }
            }

            if (game.hintAnimationEnabled) {
                // The ball moves horizontally only between t = 4.4 and 17.6, which are 0.2 and 0.8
                // of 22.
                x = (int) (game.hintAnimationX1 + (game.hintAnimationX2 - game.hintAnimationX1) * clampedRamp(game.hintAnimationTime / 22.0));
                int y;
                // Both branches give Y3 at t = 11, since delayedSineEase(1) = 1. The ball rises from Y1 to Y3,
                // then settles to Y2 at t = 22, since delayedSineEase(0) = 0.
                if (game.hintAnimationTime <= 11) {
                    y = (int) (game.hintAnimationY1 + (game.hintAnimationY3 - game.hintAnimationY1) * delayedSineEase(game.hintAnimationTime / 11.0));
                    y += game.cardHeight2;
                } else {
                    y = (int) (game.hintAnimationY2 + (game.hintAnimationY3 - game.hintAnimationY2) * delayedSineEase((22.0 - game.hintAnimationTime) / 11.0));
                    y += game.cardHeight2;
                }
                // The two ball sprites cross-fade over the 22 units, both scaled to 420×420 from
                // 42×42 source rectangles.
                graphics.alphaPaint.setAlpha((int) (255.0 * game.hintAnimationTime / 22.0));
                graphics.drawBitmap(c, graphics.balls, x, y, 420, 420, 0, 0, 42, 42, graphics.alphaPaint, 4);
                graphics.alphaPaint.setAlpha((int) (255.0 * (22.0 - game.hintAnimationTime) / 22.0));
                graphics.drawBitmap(c, graphics.balls, x, y, 420, 420, 42, 0, 42, 42, graphics.alphaPaint, 4);
            }

            if (game.ghostEnabled) {
                int ghostCol, ghostRow, ghostX, ghostY;
                int card;
                int a;

                // The ghost's y is the column's face-down run at closeRowStep plus the remaining
                // rows at that column's face-up step, matching the grid layout above.
                ghostCol = game.ghostPosition % game.columns;
                ghostRow = game.ghostPosition / game.columns;
                ghostX = game.gridLeft + (int) (ghostCol * game.columnStep);
                j = game.getHeightOfCloseColumn(ghostCol);
                ghostY = (int) (game.gridTop + j * game.closeRowStep + (ghostRow - j) * game.rowSteps[ghostCol]);
                card = game.grid[game.ghostPosition];
                double t = game.ghostTime;
                // Alpha overshoots 255 and is clamped, so it holds 255 from t = 6.375 to 8.625;
                // e.g. t = 3.75 gives 150, and t = 15 gives 0.
                if (t < 7.5)
                    a = (int) (300.0 * (t / 7.5));
                else
                    a = (int) (300.0 * ((15.0 - t) / 7.5));

                if (a < 0)
                    a = 0;
                else if (a > 255)
                    a = 255;
                graphics.alphaPaint.setAlpha(a);
                graphics.drawBitmap(c, graphics.cards[card - 1], ghostX, ghostY, graphics.alphaPaint, 1);
            }

            // The held cards are drawn in place only while no animation runs; otherwise the
            // animation object draws its own frame.
            if (!game.animation.enabled)
                for (i = 0; i < game.handSize; i++)
                    graphics.drawBitmap(c, graphics.cards[game.hand[i] - 1], game.handX, game.handY + (int) (i * game.rowStep), null, 1);

            if (game.animation.enabled) {
                game.animation.draw(graphics, c, game);
            }
        }
    }

}
