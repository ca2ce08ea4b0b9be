package com.garnobex.spidersolitaire;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ClickZoneGraphics {

    /**
     * draw picks rows by labelRow and columns by the setting's value, so both language tables must
     * keep the same row and column counts.
     */
    public final static String[][] SETTINGS_BUTTONS_ENG_TEXT = {
            {"OFF","Low","Middle","High"},
            {"Diamonds","Coals","Tile","Flowers","Khokhloma","Coolness","Frost","Roses","Honey","Android"},
            {"Normal","Large"},
            {"None","Fast","Middle","Slow"},
            {"Panel","Undo"},
            {"No","Yes"},
            {"No","Yes"},
            {"Green","Teal","Blue","Purple","Red","Brown","Grey","Black","SkyBlue","Rose","DarkGreen"},
            {"English","Русский"},
            {"Back"},
            {"Remove"}
    };
    public final static String[][] SETTINGS_BUTTONS_RUS_TEXT = {
            {"Выкл.","Тихо","Средне","Громко"},
            {"Алмазы","Угли","Плитка","Цветы","Хохлома","Свежесть","Мороз","Розы","Соты","Андроид"},
            {"Обычные","Крупные"},
            {"Нет","Быстрая","Средняя","Медлен."},
            {"Панель","Отмену"},
            {"Нет","Да"},
            {"Нет","Да"},
            {"Зелёный","Морской","Синий","Фиолет.","Красный","Коричн.","Серый","Чёрный",
                    "Голубой","Розовый","Тёмн.зел"},
            {"English","Русский"},
            {"Назад"},
            {"Отключ."}
    };
    public final static String[] GAME_MENU_BUTTONS_ENG_TEXT = {
            "Replay This Game","Start New Game","Change Difficulty","Main Menu","Remove for $1"};
    public final static String[] GAME_MENU_BUTTONS_RUS_TEXT = {
            "Переиграть","Новый расклад","Выбрать сложность","Главное меню","Отключить за $1"};
    /**
     * Index 6 is blank and draw never reads it, since id 6 is shifted to 5.
     */
    public final static String[] MAIN_MENU_BUTTONS_ENG_TEXT = {
            "Help","Settings","My Score","Rate App","Share","Exit","","Next","Market","More Apps"};
    public final static String[] MAIN_MENU_BUTTONS_RUS_TEXT = {
            "Справка","Настройки","Мои очки","Оценить","Друзьям","Выход","","Ещё","Маркет","Ещё игры"};
    public final static String[] SETTINGS_2_BUTTONS_ENG_TEXT = {
            "Graphic and Sound", "Control and Language"};
    public final static String[] SETTINGS_2_BUTTONS_RUS_TEXT = {
            "Графика и звук", "Управление и язык"};

    public Graphics graphics;
    public ClickZone clickZone;

    public ClickZoneGraphics(Graphics graphics, ClickZone clickZone) {
        this.graphics = graphics;
        this.clickZone = clickZone;
    }

    /**
     * The hundreds of an id give the button kind. Adding 50 within a band gives the collision
     * version, which is drawn through alphaPaint with an alpha taken from
     * game.switchAnimationTime.
     */
    public void draw(Canvas canvas, Game game, boolean baseLayer) {
        // lightPaint draws the highlight over selected showcase tiles and starts each frame fully
        // opaque.
        graphics.lightPaint.setAlpha(255);
        Paint tmpPaint = null;
        boolean selected;
        int x, y, i, id;
        for (i = 0; i < clickZone.count; i++) {
            id = clickZone.id[i];
            // Zones with ids below 200 form the base screen and ids 200 and above form the dialog
            // layer. Each call draws only one layer: the base screen when baseLayer is set,
            // the dialog layer otherwise. Graphics draws the base screen first and the menu over it.
            if (!baseLayer && id < 200 || baseLayer && id >= 200) {
                continue;
            }
            selected = clickZone.selectedId == id;
            x = clickZone.x[i];
            y = clickZone.y[i];
            // Reset per zone so that a fade paint picked for one zone is not reused for the next.
            tmpPaint = null;
            if (id >= 100 && id <= 109) { //top side buttons
                if (id == 105) { //undo button
                    // The undo button is drawn from the new-game row of the sheet.
                    id = 102; //get its image from new game button
                    if (!selected) {
                        // alphaPaint is shared by all zones, so every branch that uses it sets the
                        // alpha first. Here the undo button is drawn at alpha 200 when it is not
                        // selected.
                        tmpPaint = graphics.alphaPaint; tmpPaint.setAlpha(200);
                    }
                }
                // Sheet rows are 30 high with five per language. Id 103 in language 1 reads row (3
                // + 5) * 30 = 240, and selected buttons come from column 120.
                graphics.drawAltBitmap(canvas, graphics.topButtons,
                        x, y, 1200, 300, selected ? 120 : 0, ((id - 100) + game.language * 5) * 30,
                        120, 30, tmpPaint, 4, game.topZoom);
            }
            else
            if (id >= 900 && id <= 999) { //large train animating buttons
                // 900 and 901 index the two settings-section labels; 950 and 951 are their
                // collision versions.
                id -= 900;
                if (id >= 50) { //check collision version
                    id -= 50;
                    // Alpha is switchAnimationTime * 255 / 6 truncated, so time 3 gives 127. The
                    // listed game modes use the reverse formula and fade the buttons out.
                    tmpPaint = graphics.alphaPaint;
                    //game modes in which these buttons fade out
                    if (game.gameMode == 205 ||
                            game.gameMode == 50)
                        tmpPaint.setAlpha((int)((6.0 - game.switchAnimationTime) * 255.0 / 6));
                    else
                        tmpPaint.setAlpha((int)(game.switchAnimationTime * 255.0 / 6));
                }
                graphics.drawBitmap(canvas, graphics.bigButton, x, y,
                        3600, 540, 0, selected ? 54 : 0, 360, 54, tmpPaint, 4);
                graphics.drawText(canvas, true, game.language == 0 ? SETTINGS_2_BUTTONS_ENG_TEXT[id] :
                        SETTINGS_2_BUTTONS_RUS_TEXT[id], x, y - 10, 30, 80, tmpPaint, 4);
            }
            else
            if (id >= 200 && id <= 299) { //train animating small buttons
                // Ids 250 and up are collision versions of ids 200 and up. They always fade out,
                // with alpha going from 255 at switch time 0 to 0 at time 6.
                if (id >= 250) { //check collision version
                    id -= 50;
                    tmpPaint = graphics.alphaPaint;
                    tmpPaint.setAlpha((int)((6.0 - game.switchAnimationTime) * 255.0 / 6));
                }
                graphics.drawBitmap(canvas, graphics.smallButton, x, y,
                        1500, 420, selected ? 150 : 0, 0, 150, 42, tmpPaint, 4);
                // Each settings button picks a row of the settings tables (labelRow) and a column
                // given by its current value (labelColumn), which must stay below that row's
                // length, e.g. backgroundColor 0-10.
                int labelRow = id - 200;
                int labelColumn = 0;
                if (id == 201) { //back card design button
                    labelRow = 1;
                    labelColumn = game.backCardColor;
                }
                else
                if (id == 202) { //big cards button
                    labelRow = 2;
                    labelColumn = game.smallCardsCollection ? 1 : 0;
                }
                else
                if (id == 203) { //animation speed button
                    labelRow = 3;
                    labelColumn = game.animationSpeed;
                }
                else
                if (id == 204) { //back moves by panel or undo button
                    labelRow = 4;
                    // "Panel" is column 0, so true shows "Panel" and false shows "Undo".
                    labelColumn = game.keyBackCallsPanel ? 0 : 1;
                }
                else
                if (id == 205) { //lower locate columns button
                    labelRow = 5;
                    labelColumn = game.lowerLocateColumns ? 1 : 0;
                }
                else
                if (id == 206) { //distribute to empty columns button
                    labelRow = 6;
                    labelColumn = game.distributeToEmptyColumns ? 1 : 0;
                }
                else
                if (id == 208) { //language button
                    labelRow = 8;
                    labelColumn = game.language;
                }
                else
                if (id == 207) { //background color
                    labelRow = 7;
                    labelColumn = game.backgroundColor;
                }
                else
                if (id == 200) { //sound level
                    labelRow = 0;
                    labelColumn = game.soundVolume;
                }
                else
                if (id == 209) { //hide navigation bar in landscape mode
                    // The navigation bar button reuses the No/Yes row of the empty-columns button.
                    labelRow = 6;
                    labelColumn = game.hideNavBar ? 1 : 0;
                }
                else
                if (id == 210) { //remove button
                    labelRow = 10;
                    labelColumn = 0;
                }
                else {
                    // Any other id keeps labelRow = id - 200 and column 0, and its label is drawn
                    // without the fade.
                    tmpPaint = null;
                }
                graphics.drawText(canvas, true, game.language == 0 ? SETTINGS_BUTTONS_ENG_TEXT[labelRow][labelColumn] :
                        SETTINGS_BUTTONS_RUS_TEXT[labelRow][labelColumn], x, y - 10, 30, 80, tmpPaint, 4);
            }
            else
            if (id >= 300 && id <= 399) { //large train animating buttons
                id -= 300;
                if (id >= 50) { //check collision version
                    id -= 50;
                    tmpPaint = graphics.alphaPaint;
                    //game modes in which these buttons fade out
                    if (game.gameMode == 204 || game.gameMode == 211 ||
                            game.gameMode == 210)
                        tmpPaint.setAlpha((int)((6.0 - game.switchAnimationTime) * 255.0 / 6));
                    else
                        tmpPaint.setAlpha((int)(game.switchAnimationTime * 255.0 / 6));
                }
                graphics.drawBitmap(canvas, graphics.bigButton, x, y,
                        3600, 540, 0, selected ? 54 : 0, 360, 54, tmpPaint, 4);
                graphics.drawText(canvas, true, game.language == 0 ? GAME_MENU_BUTTONS_ENG_TEXT[id] :
                        GAME_MENU_BUTTONS_RUS_TEXT[id], x + 250, y - 10, 30, 80, tmpPaint, 4);
                // The remove button (index 4) uses icon 13, at source x 13 * 42 = 546.
                if (id == 4) id = 13;
                graphics.drawBitmap(canvas, graphics.menuIcons, x - 1450, y, id * 42, 0, 42, 36,
                        tmpPaint, 4);
            }
            else
            if (id == 400) { //button from back buttons image
                // Back button sheet rows are 0 for English and 42 for the other language, plus 84
                // when selected.
                graphics.drawBitmap(canvas, graphics.backButtons, x, y,
                        780, 420, 252, (selected ? 84 : 0) + (game.language == 0 ? 0 : 42), 78, 42, null,
                        4);
            }
            else
            if (id == 401) { //button from back buttons image
                graphics.drawBitmap(canvas, graphics.backButtons, x, y,
                        1140, 420, 138, (selected ? 84 : 0) + (game.language == 0 ? 0 : 42), 114, 42, null,
                        4);
            }
            else
            if (id == 402) { //button from back buttons image
                graphics.drawBitmap(canvas, graphics.backButtons, x, y,
                        1380, 420, 0, (selected ? 84 : 0) + (game.language == 0 ? 0 : 42), 138, 42, null,
                        4);
            }
            else
            if (id >= 500 && id <= 599) { //train animating medium color buttons
                id -= 500;
                if (id >= 50) { //check collision version
                    id -= 50;
                    tmpPaint = graphics.alphaPaint;
                    tmpPaint.setAlpha((int)((6.0 - game.switchAnimationTime) * 255.0 / 6));
                }
                graphics.drawBitmap(canvas, graphics.medButton, x, y,
                        2220, 540, 0, selected ? 54 : 0, 222, 54, tmpPaint, 4);
                // Draws id + 1 colour swatches 300 apart, centred on x. For id 2 they land at x -
                // 300, x and x + 300, taking swatches 0, 1 and 2 from the strip.
                for (int j = 0; j < id + 1; j++) {
                    graphics.drawBitmap(canvas, graphics.colors, x - id * 150 + j * 300, y, j * 36, 0, 36, 36, tmpPaint,
                            4);
                }
            }
            else
            if (id == 600 || id == 650) { //new game button
                if (id == 650) { //check collision version
                    tmpPaint = graphics.alphaPaint;
                    if (game.gameMode == 206)
                        tmpPaint.setAlpha((int)((6.0 - game.switchAnimationTime) * 255.0 / 6));
                    else
                        tmpPaint.setAlpha((int)(game.switchAnimationTime * 255.0 / 6));
                }
                graphics.drawBitmap(canvas, graphics.newButton, x, y,
                        2640, 540, 0, selected ? 54 : 0, 264, 54, tmpPaint, 4);
                graphics.drawText(canvas, true, game.language == 0 ? "New Game" :
                        "Начать игру", x + 230, y - 10, 30, 80, tmpPaint, 4);
                // Source x 420 is icon 10 of the 42-wide strip.
                graphics.drawBitmap(canvas, graphics.menuIcons, x - 1020, y, 420, 0, 42, 36, tmpPaint,
                        4);
            }
            else
            if (id == 601 || id == 651) { //remove ads button
                if (id == 651) { //check collision version
                    tmpPaint = graphics.alphaPaint;
                    if (game.gameMode == 206)
                        tmpPaint.setAlpha((int)((6.0 - game.switchAnimationTime) * 255.0 / 6));
                    else
                        tmpPaint.setAlpha((int)(game.switchAnimationTime * 255.0 / 6));
                }
                graphics.drawBitmap(canvas, graphics.removeAds, x, y,
                        0, selected ? 54 : 0, 72, 54, tmpPaint, 4);
            }
            else
            if (id >= 602 && id <= 699) { //train animating big main menu buttons
                id -= 602;
                if (id >= 50) { //check collision version
                    id -= 50;
                    tmpPaint = graphics.alphaPaint;
                    //game modes in which these buttons fade out
                    if (game.gameMode == 206 ||
                            (game.gameMode == 209 && id >= 6))
                        tmpPaint.setAlpha((int)((6.0 - game.switchAnimationTime) * 255.0 / 6));
                    else
                        tmpPaint.setAlpha((int)(game.switchAnimationTime * 255.0 / 6));
                }
                // Index 6 of the main menu tables is an empty label, so id 6 borrows the "Exit"
                // label and, after this shift, icon 9. The fade test above runs before the shift,
                // so id 6 still counts as id >= 6 there.
                if (id == 6) id--; //blank button exclusion
                graphics.drawBitmap(canvas, graphics.medButton, x, y,
                        2220, 540, 0, selected ? 54 : 0, 222, 54, tmpPaint, 4);
                graphics.drawText(canvas, true, game.language == 0 ? MAIN_MENU_BUTTONS_ENG_TEXT[id] :
                        MAIN_MENU_BUTTONS_RUS_TEXT[id], x + 230, y - 10, 30, 80, tmpPaint, 4);
                // The icon source x is (id + 4) * 42, so id 0 reads x 168. Id 9 is moved to -1 so
                // that it reads icon 3 at x 126.
                if (id == 9) id = -1; //last button uses icon 3
                graphics.drawBitmap(canvas, graphics.menuIcons, x - 820, y, (id + 4) * 42, 0, 42, 36, tmpPaint,
                        4);
            }
            else
            if (id == 700 || id == 750) { //OK button from dialog window
                if (id == 750) { //check collision version
                    tmpPaint = graphics.alphaPaint;
                    tmpPaint.setAlpha((int)((6.0 - game.switchAnimationTime) * 255.0 / 6));
                }
                graphics.drawBitmap(canvas, graphics.medButton, x, y,
                        2220, 540, 0, selected ? 54 : 0, 222, 54, tmpPaint, 4);
                graphics.drawText(canvas, true, "OK", x, y - 10, 30, 80, tmpPaint, 4);
            }
            else
            if (id >= 800 && id <= 899) { //game showcase in additional menu
                graphics.lightPaint.setAlpha(255);
                // Tiles are drawn 230 above the zone point, and their caption at y2 + 730, i.e.
                // 500 below it.
                int y2 = y - 230;
                // Ids 850-899 are the collision versions. alphaPaint gets a new alpha only in game
                // mode 209; otherwise it keeps whatever alpha it last received.
                if (id >= 850) {
                    tmpPaint = graphics.alphaPaint;
                    id -= 50;
                    if (game.gameMode == 209)
                        tmpPaint.setAlpha((int)((6.0 - game.switchAnimationTime) * 255.0 / 6));
                }
                if (id == 800) {
                    graphics.drawText(canvas, false, game.ads.myAds.apps.getApp(game.ads.myAds.appIndex1).capName, x, y2 + 730, 30, 80, tmpPaint, 4);
                    graphics.drawBitmap(canvas, game.ads.myAds.appBitmap1, x, y2, tmpPaint, 4);
                    // Selection draws the same bitmap a second time with lightPaint on top.
                    if (selected) {
                        graphics.drawBitmap(canvas, game.ads.myAds.appBitmap1, x, y2, graphics.lightPaint, 4);
                    }
                }
                else
                if (id == 801) {
                    graphics.drawText(canvas, false, game.ads.myAds.apps.getApp(game.ads.myAds.appIndex2).capName, x, y2 + 730, 30, 80, tmpPaint, 4);
                    graphics.drawBitmap(canvas, game.ads.myAds.appBitmap2, x, y2, tmpPaint, 4);
                    if (selected) {
                        graphics.drawBitmap(canvas, game.ads.myAds.appBitmap2, x, y2, graphics.lightPaint, 4);
                    }
                }
                else
                if (id == 802) {
                    graphics.drawText(canvas, false, game.ads.myAds.apps.getApp(game.ads.myAds.appIndex3).capName, x, y2 + 730, 30, 80, tmpPaint, 4);
                    graphics.drawBitmap(canvas, game.ads.myAds.appBitmap3, x, y2, tmpPaint, 4);
                    if (selected) {
                        graphics.drawBitmap(canvas, game.ads.myAds.appBitmap3, x, y2, graphics.lightPaint, 4);
                    }
                }
                else
                if (id == 803) {
                    graphics.drawText(canvas, false, game.ads.myAds.apps.getApp(game.ads.myAds.appIndex4).capName, x, y2 + 730, 30, 80, tmpPaint, 4);
                    graphics.drawBitmap(canvas, game.ads.myAds.appBitmap4, x, y2, tmpPaint, 4);
                    if (selected) {
                        graphics.drawBitmap(canvas, game.ads.myAds.appBitmap4, x, y2, graphics.lightPaint, 4);
                    }
                }
            }
        }
    }

}
