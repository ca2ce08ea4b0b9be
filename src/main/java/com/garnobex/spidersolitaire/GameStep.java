/*
 * Advances the game by one frame: it reads pointer and key state from Control, moves timers and
 * animations on Game forward by game.step, and turns taps and drags into game actions. In play
 * mode 1 and the overlay modes 50 to 56 it recomputes card size, grid bounds and each column's
 * open-card step, and animates the top panel. Only mode 1 handles stock deals, picking up and
 * dropping card runs, hints, undo and the panel buttons. Modes -1, -2 and -57 are resolved by
 * setting their timers and switching to 1, 2 and 57, while modes 2 and 57 run the falling-ball
 * finish animation. Any branch that is still animating clears game.idle.
 */
package com.garnobex.spidersolitaire;

import android.content.Context;

/**
 * Holds no state of its own; all frame data lives in the Game and Control passed to next.
 */
public class GameStep
{
    /**
     * Called once per frame; the local gameMode is read at entry, so branches testing it act on
     * the mode the frame began in, while those testing game.gameMode see switches made earlier in
     * the same call.
     */
    public void next(Context context, Game game, Loader loader, Control control)
    {
        ClickZone clickZone = game.clickZone;
        Sound sound = game.sound;
        int i, j, column, row;

        int gameMode = game.gameMode;
        int screenWidth = game.screenWidth;
        int screenHeight = game.screenHeight;
        int screenCenterX = screenWidth/2;
        int cardWidth2, cardHeight2;

        double step = game.step;

        // Read once per frame; while an interstitial is showing, mode 1 takes no deals, drags or
        // panel button presses.
        boolean interstitialShowingNow = game.ads.isInterstitialShowingNow();

        // Any pointer activity marks the frame as not idle; a fresh press also hides a visible
        // hint.
        if(control.mouseMode != Control.MOUSE_NONE) game.idle = false;
        if(control.mouseMode == Control.MOUSE_DOWN) game.hintVisible = false;

        if(gameMode == 1 || gameMode == 50 || gameMode == 51 || gameMode == 53 || gameMode == 52 || gameMode == 54 || gameMode == 56 || gameMode == 55)
        {
            // Menu, or back when keyBackCallsPanel is set, toggles the panel, whose modes are 0
            // hidden, 1 opening, 2 open and 3 closing; a press while it is opening or closing is
            // ignored.
            if(gameMode == 1 && (control.keyMenu || (control.keyBack && game.keyBackCallsPanel))) 
            {
                if(game.topPanelAnimationMode == 2)
                {
                    game.topPanelAnimationMode = 3;
                    game.topPanelAnimationTime = 5.0;
                }
                else if(game.topPanelAnimationMode == 0)
                {
                    game.topPanelAnimationMode = 1;
                    game.topPanelAnimationTime = 0.0;
                }
            }

            // Panel and button sizes scale by topZoom over zoom; with the two equal the panel is
            // 360 high and a button 600 by 150.
            game.topPanelMaxHeight = game.topZoom * 360 / game.zoom;
            game.topButtonHeight2 = game.topZoom * 150 / game.zoom;
            game.topButtonWidth2 = game.topZoom * 600 / game.zoom;

            if(game.topPanelAnimationMode == 1)
            {
                game.idle = false;
                game.topPanelAnimationTime += step;
                // Height grows linearly over five time units: with maxHeight 360 and time 2.5 the
                // panel is 180 high.
                game.topPanelHeight = (int)(game.topPanelMaxHeight*game.topPanelAnimationTime/5.0);
                if(game.topPanelAnimationTime >= 5.0)
                {
                    game.topPanelAnimationMode = 2;
                }
            }
            else if(game.topPanelAnimationMode == 3)
            {
                game.idle = false;
                game.topPanelAnimationTime -= step;
                game.topPanelHeight = (int)(game.topPanelMaxHeight*game.topPanelAnimationTime/5.0);
                if(game.topPanelAnimationTime <= 0.0)
                {
                  game.topPanelAnimationMode = 0;
                }
            }

            // Pinning the height in the end states removes any overshoot left when the time passed
            // 5.0 or 0.0 on the last animation step.
            if(game.topPanelAnimationMode == 0) game.topPanelHeight = 0;
            else if(game.topPanelAnimationMode == 2) game.topPanelHeight = game.topPanelMaxHeight;

            // Button y follows topPanelHeight, so with equal zooms it is 215 when the panel is
            // fully open and -145, above the screen, when the panel is hidden.
            game.topButtonY = game.topPanelHeight - game.topZoom * 180 / game.zoom + 35;

            // The extra 0.1 column leaves a small margin: a 1010-wide screen with ten columns
            // gives a step of 100.
            game.columnStep = game.screenWidth / (game.columns + 0.1);

            // Column 0 is centred 4.5 steps left of the screen centre, so with ten columns column
            // 9 sits 4.5 steps right and the grid is symmetric; at width 1010, gridLeft is 55 and
            // gridRight 955.
            game.gridLeft = screenCenterX - (int)(4.5 * game.columnStep);
            game.gridRight = game.screenWidth - game.gridLeft;            

            game.gridTop = game.topPanelHeight + 70;

            // On the padded layout the grid top is never higher than dpi * 7 / zoom.
            int minGridTop = game.dpi * 7 / game.zoom;

            if(game.verticalPaddingInKitKatEnabled && game.gridTop < minGridTop)
            {
                game.gridTop = minGridTop;
            }

            game.gridBottom = screenHeight - 70;            

            // The stock row sits either on the banner's top edge or one card height above
            // gridBottom.
            if(game.lowerLocateColumns)
            {
                game.stockTop = screenHeight - game.bannerHeight;
            }
            else
            {
                game.stockTop = game.gridBottom - game.cardHeight;
            }

            // A column's open-card step starts from rowStep every frame and can only shrink in the
            // loop below.
            game.closeRowStep = 120.0;
            game.rowStep = 250.0;
            game.stockStep = 150.0;

            // Card size scales with the real screen width in integer arithmetic; a 1280-wide
            // screen at zoom 10 gives 720 by 996, a height-to-width ratio of about 1.38.
            game.cardWidth = game.realScreenWidth * 7200 / (game.zoom*1280);
            game.cardHeight = game.realScreenWidth * 9960 / (game.zoom*1280);

            cardWidth2 = game.cardWidth/2;
            cardHeight2 = game.cardHeight/2;

            game.cardWidth2 = cardWidth2;
            game.cardHeight2 = cardHeight2;

            // computing possible height of column
            int heightOfColumn;
            int heightOfCloseColumn;

            // Three limits for the top of a column's last card: clear of the stock row, clear of
            // half the banner, and clear of the grid bottom; maxBottom2 is then capped by
            // maxBottom3, so the banner limit is never the looser one.
            int maxBottom = game.stockTop - 70 - game.cardHeight;
            int maxBottom2 = screenHeight - game.cardHeight - game.bannerHeight/2;
            int maxBottom3 = game.gridBottom - 70 - game.cardHeight;

            if(maxBottom2 > maxBottom3) maxBottom2 = maxBottom3;

            for(column=0; column<game.columns; column++)
            {
                game.rowSteps[column] = game.rowStep;

                heightOfColumn = game.getHeightOfColumn(column);
                heightOfCloseColumn = game.getHeightOfCloseColumn(column);

                int columnMaxBottom = maxBottom;

                // Column 0 once a pile is solved, column 1 from two solved piles, the last column
                // while at least one full deal remains in the stock, and the second-last while the
                // stock holds more than one deal all keep maxBottom.
                if((column == 0 && game.solvedColumns >= 1) || (column == 1 && game.solvedColumns > 1) || ( (column == (game.columns - 1) && game.stockSize >= game.columns) || (column == (game.columns - 2) && game.stockSize > game.columns) ) )
                {
                    // columns above solved piles or the stock keep the stock limit
                }
                else if(game.gridLeft + (int)(column*game.columnStep) >= screenCenterX - (game.bannerHeight * 32 / 10) - 200 && game.gridLeft + (int)(column*game.columnStep) <= screenCenterX + (game.bannerHeight * 32 / 10) + 200)
                {
                    // Columns whose centre lies within bannerHeight * 3.2 + 200 of the screen
                    // centre must stay clear of the banner.
                    columnMaxBottom = maxBottom2;
                }
                else
                {
                    // All other columns may reach down to 70 above gridBottom.
                    columnMaxBottom = maxBottom3;
                }

                // Top of the last card below gridTop: closed cards are spaced by closeRowStep and
                // every open card except the last by rowStep, so 4 closed cards of 7 give 480 +
                // 500 = 980.
                int channelHeight = (int)(heightOfCloseColumn * game.closeRowStep + (heightOfColumn-heightOfCloseColumn-1) * game.rowStep);

                int lastCardRowY = game.gridTop + channelHeight;

                if(lastCardRowY > columnMaxBottom)
                {
                    // Shrinks the open-card step so the last card's top lands exactly on
                    // columnMaxBottom. For example, columnMaxBottom 900, gridTop 70, four closed
                    // cards and seven in all gives (900 - 70 - 480) / 2 = 175.
                    game.rowSteps[column] = (columnMaxBottom - game.gridTop - heightOfCloseColumn * game.closeRowStep)/(heightOfColumn-heightOfCloseColumn-1);
                }
            }

            if(gameMode == 1)
            {
                if(control.mouseMode == Control.MOUSE_DOWN)
                {
                    game.ads.resetLastGameModeOfDisplayInterstitialAd();
                }

                // Hint checks and all card input wait until no animation is running and no
                // interstitial covers the screen.
                if(!game.animation.enabled && !interstitialShowingNow)
                {

                    // Hints are recomputed and the game is flushed before any input is handled
                    // this frame.
                    if(game.needCheckHints)
                    {
                        game.idle = false;
                        game.checkHint();
                        game.flushGameToStableForContinue();
                    }

                    // Deals and pick-ups happen only while nothing is held.
                    if(game.handSize == 0)
                    {     
                        // A deal needs both press and release inside the stock area: vertically
                        // one card height from stockTop, horizontally from the left edge of the
                        // leftmost stock pile to the right edge of the pile centred on gridRight.
                        // With stockSize 50 and ten columns there are five piles, and the leftmost
                        // is 4 * 150 = 600 left of gridRight.
                        if(control.mouseMode == Control.MOUSE_UP && game.stockSize > 0 && control.mouseY >= game.stockTop && control.mouseY < game.stockTop + game.cardHeight && control.mouseStartY >= game.stockTop && control.mouseStartY < game.stockTop + game.cardHeight && control.mouseY < game.screenHeight && control.mouseX >= game.gridRight - (int)((game.stockSize/game.columns - 1) * game.stockStep) + game.cardWidth2 - game.cardWidth && control.mouseX < game.gridRight + game.cardWidth2 && control.mouseStartX >= game.gridRight - (int)((game.stockSize/game.columns - 1) * game.stockStep) + game.cardWidth2 - game.cardWidth && control.mouseStartX < game.gridRight + game.cardWidth2 )
                        {
                            boolean emptyColumnExists = false;

                            for(j=0; j<game.columns; j++)
                            {
                                if(game.getHeightOfColumn(j) == 0)
                                {
                                    emptyColumnExists = true;
                                    break;
                                }
                            }

                            // With an empty column present, dealing is refused unless
                            // distributeToEmptyColumns is set.
                            if(game.distributeToEmptyColumns || !emptyColumnExists)
                            {
                                // A deal clears redo mode, the ghost and any hint animation, then
                                // starts the pass animation and saves the pass for undo.
                                game.inRedoMode = false;
                                game.ghostEnabled = false;
                                game.hintAnimationEnabled = false;
                                game.animation.startPassCards(game);
                                game.savePass();
                            }
                            else
                            {
                                game.switchGameMode(-56);

                                sound.playNo();
                            }
                        }

                        if(control.mouseMode == Control.MOUSE_DOWN)
                        {
                            // Finds the column whose card spans mouseX within cardWidth2 of its
                            // centre; i ends equal to columns when the press falls between cards.
                            for(i=0; i < game.columns; i++)
                            {
                                if(!(control.mouseX < game.gridLeft + (int)(i*game.columnStep) - game.cardWidth2 || control.mouseX > game.gridLeft + (int)(i*game.columnStep) + game.cardWidth2))
                                {
                                    break;
                                }
                            }

                            if(i < game.columns)
                            {
                                heightOfColumn = game.getHeightOfColumn(i);

                                if(heightOfColumn > 0)
                                {
                                    // Walks the column from the top, tracking each card's top y;
                                    // later cards overlap earlier ones, so the last card whose
                                    // band contains mouseY wins.
                                    double y = game.gridTop;
                                    int indexOfCard = -1;
                                    int newY = (int)y;
                                    int close;

                                    for(j=0; j<heightOfColumn; j++)
                                    {
                                        // Closed cards are stored as negative values and open ones
                                        // as positive; (v - 1) / 13 picks a block of 13 values,
                                        // and open values that fall one by one within a block form
                                        // a run.
                                        byte card = game.grid[j*game.columns + i];
                                        boolean isTappedCardAvailableToDrag;

                                        // A card continues the run above it only if the card above
                                        // is open, one higher and in the same block of 13; the top
                                        // card always counts as continuing.
                                        if(j > 0)
                                        {
                                            if(game.grid[i+(j-1)*game.columns] < 0 || game.grid[i+j*game.columns] + 1 != game.grid[i+(j-1)*game.columns] || (game.grid[j*game.columns + i] - 1)/ 13 != (game.grid[(j-1)*game.columns + i] - 1) / 13)
                                            {
                                                isTappedCardAvailableToDrag = false;
                                            }
                                            else
                                            {
                                                isTappedCardAvailableToDrag = true;
                                            }
                                        }
                                        else
                                        {
                                            isTappedCardAvailableToDrag = true;
                                        }

                                        // A card that starts a new run has its hit band extended
                                        // up by closeRowStep, so a tap on the lower closeRowStep
                                        // of the card above it, such as a closed card, selects
                                        // this card instead.
                                        if(isTappedCardAvailableToDrag)
                                        {
                                            close = 0;
                                        }
                                        else
                                        {
                                            close = (int)(game.closeRowStep);
                                        }

                                        if(control.mouseY >= y - close && control.mouseY < y + game.cardHeight)
                                        {
                                            indexOfCard = j;
                                            newY = (int)y;
                                        }

                                        // Advances by the same steps the layout uses: closeRowStep
                                        // after a closed card, this column's rowSteps after an
                                        // open one.
                                        if(card < 0)
                                        {
                                            y += game.closeRowStep;
                                        }
                                        else
                                        {
                                            y += game.rowSteps[i];
                                        }
                                    }

                                    // Only an open card can be picked; a tap on a closed card or
                                    // below the column does nothing.
                                    if(indexOfCard >= 0 && game.grid[indexOfCard * game.columns + i] > 0)
                                    {
                                        boolean goodDrag = true;

                                        // Every card below the picked one must continue the run
                                        // down to the bottom of the column, or nothing is picked
                                        // up.
                                        for(j=indexOfCard+1; j<heightOfColumn; j++)
                                        {
                                            if(game.grid[j*game.columns + i] + 1 != game.grid[(j-1)*game.columns + i] || (game.grid[j*game.columns + i] - 1)/ 13 != (game.grid[(j-1)*game.columns + i] - 1) / 13)
                                            {
                                                goodDrag = false;
                                                break;
                                            }
                                        }

                                        if(goodDrag)
                                        {
                                            game.hintAnimationEnabled = false;
                                            game.ghostEnabled = false;
                                            // The hand keeps its source column and the picked
                                            // card's on-screen position, which the drag offset and
                                            // a failed drop use later.
                                            game.handColumn = i;
                                            game.handStartX = game.gridLeft + (int)(i*game.columnStep);
                                            game.handStartY = newY;
                                            game.handSize = heightOfColumn - indexOfCard;

                                            // Cards move from the grid into hand, top first, and
                                            // their cells are zeroed, leaving the source column
                                            // short until the drop is resolved.
                                            for(j=0; j< game.handSize; j++)
                                            {
                                                game.hand[j] = game.grid[(indexOfCard + j) * game.columns + i];

                                                game.grid[(indexOfCard + j) * game.columns + i] = 0;
                                            }

                                            sound.play(sound.sndGet);
                                        }
                                        else
                                        {
                                            // A pick that is not a full run shows a ghost at the
                                            // tapped card's grid index, column + row * columns,
                                            // for 15 time units.
                                            game.ghostEnabled = true;
                                            game.ghostTime = 0.0;

                                            game.ghostPosition = i + indexOfCard * game.columns;

                                            sound.play(sound.sndShow);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(game.handSize > 0)
                    {
                        // The hand follows the pointer by the offset from where the press began.
                        game.handX = game.handStartX + control.mouseX - control.mouseStartX;
                        game.handY = game.handStartY + control.mouseY - control.mouseStartY;

                        if(control.mouseMode == Control.MOUSE_UP)
                        {
                            boolean goodDrop = true;

                            // Target column: handX plus cardWidth2, measured from gridLeft in
                            // column steps and truncated. With gridLeft 55, step 100 and
                            // cardWidth2 36, handX 415 gives (415 - 55 + 36) / 100 = 3.96, so
                            // column 3.
                            i = (int)((game.handX - game.gridLeft + game.cardWidth2)/game.columnStep);

                            byte finalCard = 0;

                            if(i < 0 || i >= game.columns)
                            {
                                goodDrop = false;
                            }
                            else
                            {
                                heightOfColumn = game.getHeightOfColumn(i);
                                heightOfCloseColumn = game.getHeightOfCloseColumn(i);

                                row = heightOfCloseColumn;
                                column = i;

                                // y is where the next card's top would go, one step below the last
                                // card's top; the release point must be within one card height
                                // above or below it.
                                double y = game.gridTop;

                                for(j=0; j<row; j++) y += game.closeRowStep;
                                for(j=row; j<heightOfColumn; j++) y += game.rowSteps[column];

                                if(control.mouseY < y - game.cardHeight || control.mouseY >= y + game.cardHeight)
                                {
                                    goodDrop = false;
                                }
                                else if(heightOfColumn > 0)
                                {
                                    finalCard = game.grid[(heightOfColumn-1) * game.columns + i]; 

                                    // The column's last card must be exactly one rank above the
                                    // hand's top card, in any block: a hand topped by 5 fits on 6
                                    // or on 19, since (19 - 1) % 13 = 5 and (5 - 1) % 13 + 1 = 5.
                                    // An empty column accepts any hand.
                                    if((finalCard - 1) % 13 != (game.hand[0] - 1) % 13 + 1)
                                    {
                                        goodDrop = false;
                                    }
                                }
                            }

                            // A drop back onto the source column is treated as a return, not a
                            // move.
                            if(goodDrop && i != game.handColumn)
                            {
                                game.inRedoMode = false;

                                // A valid drop starts the gravity animation for column i, then the
                                // move is saved as two grid indices, each column + height *
                                // columns, taken after that call.
                                game.animation.startGravityColumn(game, i);

                                int indexFrom = game.handColumn + game.getHeightOfColumn(game.handColumn) * game.columns;
                                int indexTo = i + game.getHeightOfColumn(i) * game.columns;

                                game.saveMove(indexFrom, indexTo);
                            }
                            else
                            {
                                // Any other release sends the held cards back to their source
                                // column.
                                game.animation.startReturnColumn(game, game.handColumn);
                            }
                        }
                    }

                    // When back does not toggle the panel, it undoes the last move.
                    if(control.keyBack && ! game.keyBackCallsPanel)
                    {
                        game.undo();
                    }
                }
            }

            int borderOffset=2;

            // Buttons exist only while the panel is at least partly shown.
            if(game.topPanelAnimationMode != 0)
            {
               int[] buttons = new int[5];
               // Button centres are placed from the edge margin gridLeft - cardWidth2: the outer
               // pair and the inner pair each mirror about the screen centre, since buttons[4]
               // equals screenWidth - buttons[0] and buttons[3] equals screenWidth - buttons[1].
               buttons[0] = borderOffset * (game.gridLeft - game.cardWidth2) + game.topButtonWidth2;
               buttons[1] = borderOffset * 2 * (game.gridLeft - game.cardWidth2) + game.topButtonWidth2 * 3;
               buttons[2] = screenCenterX;
               buttons[3] = game.screenWidth - 3 * game.topButtonWidth2 - borderOffset * 2 * (game.gridLeft - game.cardWidth2);
               buttons[4] = game.screenWidth - borderOffset * (game.gridLeft - game.cardWidth2) - game.topButtonWidth2;

               float buttonsWidth = 5.4f * 2 * game.topButtonWidth2;

               // When 10.8 half-widths do not fit, the five are spread evenly instead: on a
               // 1000-wide screen at 100, 300, 500, 700 and 900.
               if(buttonsWidth >= game.screenWidth)
               {
                   for(i=0; i<5; i++) buttons[i] = screenCenterX + game.screenWidth * (i-2)/5;
               }

               int pressed = -1;

               for(i=0; i<5; i++)
               {
                   // Undo gets no zone at the start of history, redo none at its end, and hint
                   // none while hints are disabled.
                   if(i == 0 && game.undoPos == 0) continue;
                   if(i == 1 && game.undoPos == game.undoLen) continue;
                   if(i == 2 && ! game.hintEnabled) continue;

                   // 100 undo, 101 redo, 102 hint, 103 restart, 104 menu, 105 simple hint
                   int buttonZone = (i == 2 && game.hintIsSimple) ? 105 : i + 100;

                   // Two zones are added per button, the first one button height higher; count is
                   // stepped back after the first call, and only the second call's return value is
                   // kept.
                   clickZone.addZone(control, buttonZone, buttons[i], game.topButtonY - game.topButtonHeight2, game.topButtonWidth2, game.topButtonHeight2);
                   clickZone.count--;

                   // pressed is overwritten on every pass, so the dispatch below reads what the
                   // last addZone call returned.
                   pressed = clickZone.addZone(control, buttonZone, buttons[i], game.topButtonY, game.topButtonWidth2, game.topButtonHeight2);
               }

               // Button actions fire on release and, like card input, not during an animation or
               // an interstitial.
               if(gameMode == 1 && !interstitialShowingNow && !game.animation.enabled && control.mouseMode == Control.MOUSE_UP)
               {
                   if(pressed == 100) 
                   {                        
                       game.undo();                                                                 
                   }
                   else if(pressed == 101) 
                   {                        
                       game.redo();                                                                 
                   }
                   else if((pressed == 102 || pressed == 105) && !game.hintAnimationEnabled)
                   {
                       sound.play(sound.sndHelp);

                       // Each press moves to the next hint, wrapping to 0 after hintsCount - 1.
                       game.hintPos += 1;
                       game.hintPos %= game.hintsCount;

                       game.hintAnimationEnabled = true;
                       game.hintAnimationTime = 0.0f;

                       // low 16 bits hold the source position, high bits the target position
                       i = (int)(game.hint[game.hintPos] % 65536L);
                       // For a hint packed as 35 * 65536 + 12 with ten columns, the source 12 is
                       // column 2, row 1, and the target 35 is column 5, row 3.
                       column = i % game.columns;
                       row = i / game.columns;

                       game.hintAnimationX1 = game.gridLeft + (int)(column*game.columnStep);

                       // row is reused to hold the column's closed count, so the y adds closed
                       // rows at closeRowStep and the remaining rows at that column's rowSteps,
                       // matching the card layout.
                       row = game.getHeightOfCloseColumn(column);
                       game.hintAnimationY1 = (int)(game.gridTop + row * game.closeRowStep + (i/game.columns - row)*game.rowSteps[column]);

                       i = (int)(game.hint[game.hintPos] / 65536L);
                       column = i % game.columns;
                       row = i / game.columns;

                       game.hintAnimationX2 = game.gridLeft + (int)(column*game.columnStep);

                       row = game.getHeightOfCloseColumn(column);
                       game.hintAnimationY2 = (int)(game.gridTop + row * game.closeRowStep + (i/game.columns - row)*game.rowSteps[column]);

                       // The third point lies far below both ends: with Y1 400 and Y2 600 it is
                       // (1200 + 1000) / 4 + 1500 = 2050, then it is capped so it stays half a
                       // card above the banner.
                       game.hintAnimationY3 = (Math.max(game.hintAnimationY1, game.hintAnimationY2)*2+game.hintAnimationY1+game.hintAnimationY2)/4 + 1500;
                      
                       int maxY3 = game.screenHeight - game.bannerHeight - game.cardHeight2;

                       if(game.hintAnimationY3 > maxY3)
                       {
                           game.hintAnimationY3 = maxY3;
                       }

                       game.hintVisible = true;
                   }
                   else if(pressed == 103)
                   {
                       sound.playClick();

                       game.switchGameMode(-50);
                   }
                   else if(pressed == 104)
                   {
                       sound.playClick();

                       game.switchGameMode(-53);
                   }
               }
            }

            if(gameMode == 1)
            {
                // Animation, ghost and hint timers advance after input handling, and each keeps
                // the frame non-idle while it is active.
                if(game.animation.enabled)
                {
                    game.idle = false;

                    game.animation.next(game);
                }

                if(game.ghostEnabled)
                {
                    game.idle = false;

                    game.ghostTime += step;

                    // The ghost lasts 15 time units and the hint animation 22, in the units of
                    // game.step.
                    if(game.ghostTime >= 15.0)
                    {
                        game.ghostEnabled = false;
                    }
                }

                if(game.hintAnimationEnabled)
                {
                    game.idle = false;

                    game.hintAnimationTime += step;

                    if(game.hintAnimationTime >= 22.0)
                    {
                        game.hintAnimationEnabled = false;
                    }
                }
            }
        }

        // Compares the live game.gameMode, so mode -1 becomes 1 within the same call.
        if(game.gameMode == -1)
        {
            game.switchGameMode(1);
        }

        // Balls keep falling both on the finish screen and during the mode 57 countdown that
        // follows it.
        if(game.gameMode == 2 || gameMode == 57)
        {
            game.idle = false;

            game.finishTime += game.step;

            for(i=0; i<32; i++)
            {
                // Each of the 32 balls moves at its own speed; one that falls 420 below the screen
                // is recreated 420 above it, so the fall loops.
                game.finishY[i] += game.step * game.finishSY[i];

                if(game.finishY[i] > game.screenHeight + 420)
                {
                    game.createFinishBall(i, -420.0);
                }
            }

            // The finish screen can be left only after 20 time units, by back, menu or a press.
            if(!interstitialShowingNow && game.gameMode == 2 && game.finishTime >= 20.0 && (control.keyBack || control.keyMenu || control.mouseMode == Control.MOUSE_DOWN))
            {
                game.switchGameMode(-57);

                sound.playClick();
            }
        }

        if(game.gameMode == -2)
        {
            // finishTime is zeroed before the switch so the 20-unit wait starts again.
            game.finishTime = 0.0;

            game.switchGameMode(2);
        }

        // Tests the starting mode, so the countdown begins on the call after -57 is resolved and
        // switches to 108 once it reaches zero.
        if(gameMode == 57)
        {
            game.idle = false;

            game.switchAnimationTime -= game.step;

            if(game.switchAnimationTime <= 0.0)
            {
                game.switchGameMode(108);
            }
        }

        // Also compares the starting mode, so a -57 requested by the finish screen above is
        // resolved on the next call, which also tries to show an interstitial ad.
        if(gameMode == -57)
        {
            game.switchGameMode(57);
            // Set after switchGameMode, so 6.0 is the value mode 57 counts down from.
            game.switchAnimationTime = 6.0;
            game.ads.tryToDisplayInterstitialAds(context, game);
        }
  }
}
