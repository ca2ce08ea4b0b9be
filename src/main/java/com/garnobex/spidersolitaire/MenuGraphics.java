/*
 * Renders the menu overlays for the current game.gameMode: each if-block matches a set of mode
 * numbers, draws a background through Graphics, then draws two-language titles and option labels.
 * Steady modes pass a null Paint and no slide offset, while transition modes reuse the single
 * shared graphics.alphaPaint, setting its alpha from switchAnimationTime just before drawing, and
 * some also slide labels by an offset d. Because alphaPaint is one object, each setAlpha call
 * changes every later draw that uses it, so the order of setAlpha and draw calls matters. Only the
 * first block returns early; the rest are separate ifs, so a mode listed in several blocks (such
 * as 201, 202, 207 or 209) gets each of them drawn, in file order.
 */
package com.garnobex.spidersolitaire;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the menu screens chosen by game.gameMode. Each block has steady modes drawn opaque and
 * transition modes that fade with switchAnimationTime, which runs from 0 to SWITCH_MAX_TIME.
 */
public class MenuGraphics {

    // length of the screen switch animation
    private static final double SWITCH_MAX_TIME = 6.0;

    /**
     * Russian labels kept index for index with SETTINGS_TEXT_ENG; draw picks the English array
     * only when game.language is 0, so any other language value selects this one, and both arrays
     * must keep the same order and length.
     */
    public static final String[] SETTINGS_TEXT_RUS = new String[] {
        "Громкость звуков",
        "Рубашка карт",
        "Изображения карт",
        "Анимация",
        "Клавиша НАЗАД вызывает",
        "Опустить неигровые карты ниже",
        "Сдача ряда на пустые ячейки",
        "Цвет фона",
        "Язык",
        "Скрыть панель навигации",
        "Отключить рекламу"
    };

    /**
     * English labels; index i here and in SETTINGS_TEXT_RUS must name the same setting, since draw
     * reads both with the same fixed indexes.
     */
    public static final String[] SETTINGS_TEXT_ENG = new String[] {
        "Sound Volume",
        "Back Image",
        "Cards Images",
        "Animation",
        "Key BACK calls",
        "Lower location of non-game cards",
        "Deal a new row to empty slots",
        "Background",
        "Language",
        "Hide navigation bar",
        "Remove Ads"
    };

    /**
     * Draws one frame of menu overlay, centring titles on cx and placing rows relative to cy; a
     * mode that matches no block draws nothing here.
     */
    public void draw(Graphics graphics, Game game, Canvas canvas) {
        final int cx = game.screenWidth / 2;
        final int cy = game.screenHeight / 2;
        final int mode = game.gameMode;


        // Control and language settings
        if (mode == 122 || mode == 123 || mode == 214 || mode == 215 || mode == 218 || mode == 219) {
            graphics.drawMenuBackground(canvas, game);

            int d;
            Paint paint;
            // Modes 122 and 123 draw opaque and unshifted; the other four modes of this block fade
            // this screen out while sliding its labels left.
            if (mode == 122 || mode == 123) {
                paint = null;
                d = 0;
            } else {
                double timeAlpha = game.switchAnimationTime;
                paint = graphics.alphaPaint;
                // Alpha falls linearly from 255 at t=0 to 0 at t=SWITCH_MAX_TIME; at t=3 it is
                // (int)127.5 = 127.
                paint.setAlpha((int) (255.0 * (SWITCH_MAX_TIME - timeAlpha) / SWITCH_MAX_TIME));
                // The slide grows from 0 to 4000 over the animation; at t=3, d = 2000, so xt = cx
                // + 1200 - 2000 puts the labels 800 left of centre.
                d = (int) (4000.0 * timeAlpha / SWITCH_MAX_TIME);
            }
            // The title uses the fading paint but not d, so it fades in place without sliding.
            graphics.drawEngRusText(canvas, game.language, "Control and Language", "Управление и язык", cx, cy - game.bannerHeight/2 - 1700, 30, 80, paint, 4);

            int sy = cy + 300;
            // Labels start right of centre, 100 units closer to it when screenHeightMode is 3 or
            // more.
            int xt = (int) (cx + ((game.screenHeightMode >= 3) ? 1200 : 1300) - d);
            // Rows sit at sy - 1500, sy - 930, sy - 330, sy + 300 and sy + 900; the vertical order
            // follows the screen layout, not the array index.
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[6] : SETTINGS_TEXT_RUS[6],  xt, sy - 1200 - 300, 30, 80, paint, 5);
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[4] : SETTINGS_TEXT_RUS[4],  xt, sy - 600 - 300 - 30, 30, 80, paint, 5);
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[5] : SETTINGS_TEXT_RUS[5],  xt, sy - 300 - 30, 30, 80, paint, 5);
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[9] : SETTINGS_TEXT_RUS[9],  xt, sy + 300, 30, 80, paint, 5);
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[8] : SETTINGS_TEXT_RUS[8],  xt, sy + 1200 - 300, 30, 80, paint, 5);

            // small text lines under the BACK key and lower cards options
            graphics.drawBitmap(canvas, graphics.smallText, xt, sy - 900 + 340, 3360, 180, 0, game.language * 18, 336, 18, paint, 8);
            // Both strips crop a 336x18 region of smallText and stretch it tenfold to 3360x180;
            // the source row is language * 18, plus 36 for this second strip, so for language 0
            // the rows are 0 and 36 and for language 1 they are 18 and 54.
            graphics.drawBitmap(canvas, graphics.smallText, xt, sy - 300 + 340, 3360, 180, 0, game.language * 18 + 36, 336, 18, paint, 8);

            // This setAlpha must come after all the fading-out draws, because paint and alphaPaint
            // are the same object and the new alpha would otherwise apply to them too.
            if (mode != 122 && mode != 123) {
                Paint alphaPaint = graphics.alphaPaint;
                // The incoming title uses the complementary ramp; at t=2 it is (int)(255*2/6) = 85
                // while the outgoing screen is at 170.
                alphaPaint.setAlpha((int) (255 * game.switchAnimationTime / SWITCH_MAX_TIME));

                // Game Settings
                graphics.drawEngRusText(canvas, game.language,
                        "Game Settings", "Настройки игры",
                        cx, cy - 1300, 30, 80, alphaPaint, 4);
            }
            // Returning keeps every later mode block from drawing over this screen.
            return;
        }





        // Graphics and Sound settings
        if (mode == 120 || mode == 121 || mode == 212 || mode == 213 || mode == 216 || mode == 217) {
            graphics.drawMenuBackground(canvas, game);

            int d;
            Paint paint;
            // Modes 120 and 121 draw opaque; 212, 213, 216 and 217 fade out and slide left exactly
            // as in the control screen.
            if (mode == 120 || mode == 121) {
                paint = null;
                d = 0;
            } else {
                double timeAlpha = game.switchAnimationTime;
                paint = graphics.alphaPaint;
                paint.setAlpha((int) (255.0 * (SWITCH_MAX_TIME - timeAlpha) / SWITCH_MAX_TIME));
                d = (int) (4000.0 * timeAlpha / SWITCH_MAX_TIME);
            }
            graphics.drawEngRusText(canvas, game.language, "Graphics and Sound Settings", "Настройки графики и звука", cx, cy - game.bannerHeight/2 - 1700, 30, 80, paint, 4);

            // back card
            graphics.drawBitmap(canvas, graphics.backCards[game.backCardColor], 600 - d, 900, paint, 0);
            int sy = cy;
            // Labels sit 200 units further left than on the control screen and are spaced 600
            // apart, from sy - 1200 to sy + 1200.
            int xt = (int) (cx + ((game.screenHeightMode >= 3) ? 1000 : 1100) - d);
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[1] : SETTINGS_TEXT_RUS[1],  xt, sy - 1200, 30, 80, paint, 5);

            // IMAGES
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[2] : SETTINGS_TEXT_RUS[2],  xt, sy - 600, 30, 80, paint, 5);

            // BACKGROUND
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[7] : SETTINGS_TEXT_RUS[7],  xt, sy, 30, 80, paint, 5);

            // ANIMATION
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[3] : SETTINGS_TEXT_RUS[3],  xt, sy + 600, 30, 80, paint, 5);

            // SOUND
            graphics.drawText(canvas, false, (game.language == 0) ? SETTINGS_TEXT_ENG[0] : SETTINGS_TEXT_RUS[0],  xt, sy + 1200, 30, 80, paint, 5);

            // This block has no return, but none of its six modes appear in the later blocks, so
            // nothing else is drawn for them.
            if (mode != 120 && mode != 121) {
                // Game Settings
                Paint alphaPaint = graphics.alphaPaint;
                alphaPaint.setAlpha((int) (255 * game.switchAnimationTime / SWITCH_MAX_TIME));
                graphics.drawEngRusText(canvas, game.language,
                        "Game Settings", "Настройки игры",
                        cx, cy - 1300, 30, 80, alphaPaint, 4);
            }
        }





        // ----------------------------------------- Settings menu
        if (mode == 101 || mode == 102 || mode == 205 || mode == 206 || mode == 50 || mode == 51) {
            // Modes 101 and 102 show this title on an opaque menu background; the other four draw
            // the menu background translucent.
            if (mode == 101 || mode == 102) {
                graphics.drawMenuBackground(canvas, game);
            }
            // For 205 and 206 the main background goes down first so the translucent menu
            // background below blends onto it.
            if (mode != 101 && mode != 102 && (mode == 206 || mode == 205)) {
                graphics.drawMainBackground(canvas, game);
            }
            // Every non-null case reaches one of the two setAlpha branches below, so the shared
            // paint is never drawn here with an alpha left from elsewhere.
            Paint alphaPaint = (mode == 101 || mode == 102) ? null : graphics.alphaPaint;
            // Fade out: at t=0 both background and title are opaque, at t=6 fully transparent.
            if (mode == 50 || mode == 205) {
                graphics.drawMenuBackground(canvas, game, (int) (255.0 *
                        (SWITCH_MAX_TIME - game.switchAnimationTime) / SWITCH_MAX_TIME));
                alphaPaint.setAlpha((int) (255.0 *
                        (SWITCH_MAX_TIME - game.switchAnimationTime) / SWITCH_MAX_TIME));
            }
            // Fade in, the reverse ramp; at t=1.5 the alpha is (int)63.75 = 63.
            if (mode == 51 || mode == 206) {
                graphics.drawMenuBackground(canvas, game, (int) (255.0 *
                        (game.switchAnimationTime) / SWITCH_MAX_TIME));
                alphaPaint.setAlpha((int) (255.0 *
                        (game.switchAnimationTime) / SWITCH_MAX_TIME));
            }

            // Settings
            graphics.drawEngRusText(canvas, game.language,
                    "Game Settings", "Настройки игры",
                    cx, cy - 1300, 30, 80, alphaPaint, 4);
        }

        // ----------------------------------------- Settings sub-menu

        if (mode == 53 || mode == 52) {
            // Modes 52 and 53 only fade the menu background in, with no text.
            graphics.drawMenuBackground(canvas, game, (int) (255.0 *
                    game.switchAnimationTime / SWITCH_MAX_TIME));
        }

        // ----------------------------------------- Settings  menu - main

        if (mode == 105 || mode == 201 || mode == 200) {
            // Modes 200 and 201 also match the difficulty block below, which draws its fading
            // layer over this background.
            graphics.drawMenuBackground(canvas, game);
        }

        // ----------------------------------------- Main background

        if (mode == 100 || mode == 202 || mode == 203 || mode == 207 || mode == 208 || mode == 209
                || mode == 211 || mode == 210) {
            // Modes 202, 203, 207, 208 and 209 fall into later blocks as well, which draw their
            // own faded layers over this opaque background.
            graphics.drawMainBackground(canvas, game);
        }

        // Mode 204 fades the main background in from transparent.
        if (mode == 204) {
            graphics.drawMainBackground(canvas, game, (int) (255.0 *
                    game.switchAnimationTime / SWITCH_MAX_TIME));
        }

        // ----------------------------------------- Difficulty selection

        if (mode == 104 || mode == 103 || mode == 201 || mode == 200 ||
                mode == 54 || mode == 202 || mode == 203) {
            Paint paint;
            // 103 and 104 draw the difficulty screen opaque; the transition modes fade both its
            // background and title out together.
            if (mode == 104 || mode == 103) {
                paint = null;
                graphics.drawDifficultyBackground(canvas, game);
            } else {
                paint = graphics.alphaPaint;
                paint.setAlpha((int) (255 *
                        (SWITCH_MAX_TIME - game.switchAnimationTime)
                                / SWITCH_MAX_TIME));
                graphics.drawDifficultyBackground(canvas, game,
                        (int) (255 *
                        (SWITCH_MAX_TIME - game.switchAnimationTime)
                                / SWITCH_MAX_TIME));
            }

            // Difficulty title
            graphics.drawEngRusText(canvas, game.language,
                    "Select Difficulty", "Выберите сложность",
                    cx, cy - game.bannerHeight/2 - 1350, 30, 80, paint, 4);
        }

        // ----------------------------------------------  Victories

        if (mode == 108 || mode == 208 || mode == 207 || mode == 57) {
            Paint alphaPaint = null;
            // d stays 0 in mode 108, keeping suit icons over their scores; during transitions
            // icons slide right by d while scores slide left by d.
            int d = 0;

            if (mode == 108) {
                graphics.drawMenuBackground(canvas, game);
            } else {
                alphaPaint = graphics.alphaPaint;
                alphaPaint.setAlpha( (int)(255 * (SWITCH_MAX_TIME - game.switchAnimationTime) / SWITCH_MAX_TIME));
                graphics.drawMenuBackground(canvas, game, (int)(255 * (SWITCH_MAX_TIME - game.switchAnimationTime) / SWITCH_MAX_TIME));
                d = (int) (4000.0 * game.switchAnimationTime / SWITCH_MAX_TIME);

            }
            graphics.drawEngRusText(canvas, game.language, "My Victories", "Мои победы", cx, cy - game.bannerHeight/2 - 1300, 30, 80, alphaPaint, 4);

            int sy = cy - 300;
            int shift = 0;
            int sx = 0;


            for (int i = 0; i < 6; i++) {
                // shift runs -5, -3, -1, 1, 3, 5, giving six columns symmetric about cx; with
                // spacing 580 the outermost centres sit 2900 units from cx.
                shift = (i * 2 - 5);

                if (game.screenHeightMode >= 3) {
                    sx = cx + shift * 580;
                } else if (game.screenHeightMode >= 2) {
                    sx = cx + shift * 530;
                } else {
                    sx = cx + shift * 480;
                }

                // draw suite image
                graphics.drawBitmap(canvas, graphics.colors, sx + d, sy, i * 36, 0, 36, 36, alphaPaint, 4);

                // draw score, the selected one blinks
                if (mode == 108 && game.selectedScore == i) {
                    // The selected score blinks through the shared paint; 127 + 127 * sin swings
                    // its alpha between 0 and 254.
                    alphaPaint = graphics.alphaPaint;
                    alphaPaint.setAlpha((int) (127.0 + 127 * Math.sin(game.time / 2)));
                }
                graphics.drawText(canvas, false, "" + game.score[i], sx - d, sy + 600, 30, 80, alphaPaint, 4);
                if (mode == 108 && game.selectedScore == i) {
                    // Resetting to null keeps the following icons and scores opaque; the reset
                    // happens only in mode 108, so in transition modes every column keeps the
                    // fading paint.
                    alphaPaint = null;
                }
            }
        }

        // ----------------------------------------- New row not allowed
        
        if (mode == 109 || mode == 55 || mode == 56) {
            Paint alphaPaint = null;

            if (mode == 109) {
                // Mode 109 shows the message opaque; 55 and 56 fade it out along with the menu
                // background.
                graphics.drawMenuBackground(canvas, game);
            } else {
                alphaPaint = graphics.alphaPaint;
                alphaPaint.setAlpha((int) (255 *
                        (SWITCH_MAX_TIME - game.switchAnimationTime)
                                / SWITCH_MAX_TIME));
                graphics.drawMenuBackground(canvas, game,
                        (int) (255 * (SWITCH_MAX_TIME - game.switchAnimationTime) / SWITCH_MAX_TIME));
            }

            // Both lines rise by half the banner height, the first 500 above the second.
            int sy = cy - game.bannerHeight/2;
            graphics.drawEngRusText(canvas, game.language,
                    "You are not allowed to deal a new row", "Сдача нового ряда невозможна",
                    cx, sy - 500, 30, 80, alphaPaint, 4);
            graphics.drawEngRusText(canvas, game.language,
                    "while there are empty slots", "при наличии пустых ячеек",
                    cx, sy, 30, 80, alphaPaint, 4);
        }

        // ----------------------------------------- Network error
        if (mode == 110) {
            // The network error screen has no transition mode and always draws opaque.
            graphics.drawMenuBackground(canvas, game);
            int sy = cy - game.bannerHeight/2;
            graphics.drawEngRusText(canvas, game.language,
                    "Network error.", "Нет интернета.",
                    cx, sy - 500, 30, 80, null, 4);
            graphics.drawEngRusText(canvas, game.language,
                    "Check your Internet connection", "Проверьте подключение к интернету",
                    cx, sy, 30, 80, null, 4);
        }

        if (mode == 111 || mode == 209) {
            if (mode == 111) {
                // 111 draws the empty background opaque; 209 fades it out over the main background
                // drawn earlier in this method.
                graphics.drawEmptyBackground(canvas, game);
            } else {
                graphics.drawEmptyBackground(canvas, game, (int) (255 *
                        (SWITCH_MAX_TIME - game.switchAnimationTime)
                                / SWITCH_MAX_TIME));
            }
            // The heading sits 2000 above centre and ignores bannerHeight.
            int sy = cy - 2000;
            Paint alphaPaint = null;
            if (mode == 111) {
                alphaPaint = null;
            } else {
                alphaPaint = graphics.alphaPaint;
                alphaPaint.setAlpha((int) (255 *
                    (SWITCH_MAX_TIME - game.switchAnimationTime)
                            / SWITCH_MAX_TIME));
            }
            graphics.drawEngRusText(canvas, game.language, "We recommend apps", "Рекомендуем установить",
                    cx, sy, 30, 80, alphaPaint, 4);
        }
    }
}
