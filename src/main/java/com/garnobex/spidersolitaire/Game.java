package com.garnobex.spidersolitaire;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.garnobex.spidersolitaire.ads.Ads;

public class Game {
    // Top panel animation
    public byte topPanelAnimationMode;
    public double topPanelAnimationTime;
    public int topPanelHeight, topPanelMaxHeight;

    // Global variables
    public int gameMode;                         // Current game mode
    public int appMode;                          // Application current mode
    public int savedGameMode;
    public double switchAnimationTime;
    public int language;                         // Application language

    // Sound settings
    public int soundVolume;                      // Sound volume

    // Variables for working with the small cards
    public boolean smallCardsCollection;         // Is the collection of cards small? (small/normal collection)

    // Colors for the customizations of table color
    public int backgroundColor;                  // Color of background
    public int backCardColor;                    // Color of back of cards
    public int gdprStatus;

    // Game settings
    public int difficulty;                       // The difficulty of game
    public int animationSpeed;                   // The speed of animation for moving and dealing
    public boolean inRedoMode;                   // Flag for mode of redoing moves
    public int rateMode = 0;                     // Counter of finished games for the rating window
    public boolean distributeToEmptyColumns;     // Allow to distribute cards to columns with 0 cards (true/false)

    public boolean keyBackCallsPanel;

    // Animation
    public boolean ghostEnabled;
    public double ghostTime;
    public int ghostPosition;

    // Interface
    public int topButtonY, topButtonWidth2, topButtonHeight2;
    public int handColumn, handSize, handX, handY, handStartX, handStartY;
    public int gridLeft, gridTop, gridRight, gridBottom;
    public int cardWidth, cardHeight, cardWidth2, cardHeight2;
    public double columnStep, rowStep, closeRowStep, stockStep;
    public int stockTop;
    public boolean lowerLocateColumns;
    public boolean switchMode;
    public boolean needRedrawAfterPause;

    public boolean hintEnabled;

    // Last move (for undo)
    public long lastMove;

    // Score
    public int selectedScore;

    // Settings for hints
    public int hintPos;

    public boolean isInternetConnected;

    public boolean keepBlackScreenWhileShowingInterstitialAds;
    public int screenWidth, screenHeight;

    public boolean verticalPaddingInKitKatEnabled;

    public int realScreenWidth, realScreenHeight;
    public int firstRealScreenWidth;
    public double step, step1, step2, step3, step4;
    public double fps, fps1, fps2, fps3;
    public byte[] startGrid;
    public byte[] grid, stock, solved, hand;
    public byte[] stableGrid, stableStock, stableSolved;
    public int stockSize, solvedColumns, stableStockSize, stableSolvedColumns;
    public long[] undo;
    public double[] rowSteps;
    public int undoPos, undoLen, stableUndoPos, stableUndoLen;

    public long[] hint;
    public boolean hintIsSimple, hintAnimationEnabled, needCheckHints;
    public double hintAnimationTime;
    public int hintsCount, hintAnimationX1, hintAnimationX2, hintAnimationY1, hintAnimationY2, hintAnimationY3;

    public boolean needReloadCards;

    public double finishTime;                    // Time of finish

    // Score board
    public int[] score;

    // Finish animation
    public double[] finishX, finishY, finishSY;
    public int[] finishA;

    public Graphics graphics;
    public Context context;
    public Control control;
    public Loader loader;
    public Sound sound;
    public Ads ads;
    public Main main;
    public NavBar navBar;
    public ClickZone clickZone;
    public ClickZoneGraphics clickZoneGraphics;
    public Animation animation;

    // Other variables for the code
    public boolean idle, previousIdle;
    public double time;
    public int intTime;
    public long heapSize;

    public int screenHeightMode;
    public int columns;
    public boolean hintVisible;

    public int zoom;
    public int topZoom;
    public int dpi;
    public int bannerHeight, realBannerHeight;

    public boolean useSmooth = true;
    public boolean palette32bit = false;

    public boolean hideNavBar;

    /**
     * control is not stored here; setGlobal assigns it later. context must be the Main activity.
     */
    public Game(Context context, Control control, Sound sound, Graphics graphics, Ads ads, Main main) {

        // Setting up variables for application
        this.graphics = graphics;
        this.sound = sound;
        this.ads = ads;
        this.main = main;

        // Automatic game settings
        language = -1;

        step = 1;
        step1 = 1;
        step2 = 1;
        step3 = 1;
        step4 = 1;
        fps = 60;
        fps1 = 60;
        fps2 = 60;
        fps3 = 60;
        idle = false;
        previousIdle = false;
        time = 0;
        intTime = 0;
        appMode = 100;
        gameMode = 0;
        isInternetConnected = false;
        keepBlackScreenWhileShowingInterstitialAds = false;

        navBar = new NavBar(context, this);
        clickZone = new ClickZone(control, this);
        clickZoneGraphics = new ClickZoneGraphics(graphics, clickZone);
        animation = new Animation(sound);

        // Grids hold 256 rows of at most 10 columns, indexed row * columns + column. A 0 is an
        // empty cell, a negative value a closed card and a positive value an open card.
        startGrid = new byte[2560];
        grid = new byte[2560];
        stock = new byte[2560];
        solved = new byte[256];
        stableGrid = new byte[2560];
        stableStock = new byte[2560];
        stableSolved = new byte[256];
        hand = new byte[2560];
        rowSteps = new double[10];
        // push() relies on this same capacity of 16384.
        undo = new long[16384];
        hint = new long[256];

        score = new int[6];
        finishX = new double[32];
        finishY = new double[32];
        finishSY = new double[32];
        finishA = new int[32];

        // Setting up sizes of the stages (for mobile OS)
        useSmooth = main.hardwareAccelerator;

        calcScreenDimensions(context, 0, 0, true);
        verticalPaddingInKitKatEnabled = true;
    }

    /* ==== Other functions ============================================================================================ */
    // Get global pointers
    public void setGlobal(Context context, Loader loader, Control control) {

        // Getting application access for variables from main class and other android components
        this.context = context;
        this.loader = loader;
        this.control = control;
    }

    /**
     * With setNewValues, the size and density come from the display and zoom is recomputed.
     * Otherwise the given pixel size is converted with the current zoom.
     */
    public void calcScreenDimensions(Context context, int screenWidth, int screenHeight, boolean setNewValues) {
        if (setNewValues) {
            DisplayMetrics metrics = new DisplayMetrics();

            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            dpi = metrics.densityDpi;

            // The shorter side must be at least 80 pixels, or zoom becomes 0 and the divisions
            // below fail.
            if (screenWidth < screenHeight) {
                zoom = screenWidth / 80;
            } else {
                zoom = screenHeight / 80;
            }
            // For example, 1080 pixels gives 13, which becomes 11 here and 10 below.
            if (zoom > 15) {
                zoom -= 3;
            } else if (zoom > 12) {
                zoom -= 2;
            } else if (zoom > 9) {
                zoom -= 1;
            }

            if (zoom == 14) {
                zoom--;
            }

            // After these steps zoom is never 7, 11, 13, 14, 17 or 19, and never above 20.
            if (zoom == 7 || zoom == 11 || zoom == 13 || zoom == 17 || zoom == 19) {
                zoom--;
            }
            if (zoom > 20) {
                zoom = 20;
            }

            graphics.zoom = zoom;

            // This is 50 density-independent pixels in real pixels, e.g. 150 at 480 dpi. The next
            // line converts it to logical units, 900 at zoom 10.
            bannerHeight = realBannerHeight = dpi * 50 / 160;
            bannerHeight = bannerHeight * 60 / zoom;

            // For example, zoom 10 at 480 dpi gives (10 + 12) / 2 = 11.
            topZoom = (zoom + dpi / 40) / 2;

            // Keeps the longer side, whatever the orientation.
            if (screenWidth < screenHeight) {
                firstRealScreenWidth = screenHeight;
            } else {
                firstRealScreenWidth = screenWidth;
            }
        }

        realScreenWidth = screenWidth;
        realScreenHeight = screenHeight;
        // One pixel is 60 / zoom logical units, so 1080 x 2340 at zoom 10 becomes 6480 x 14040.
        screenWidth = screenWidth * 60 / zoom;
        this.screenWidth = screenWidth;
        screenHeight = screenHeight * 60 / zoom;
        this.screenHeight = screenHeight;

        // The mode comes from the longer logical side; 14040 falls in mode 4.
        if (screenHeight > screenWidth) {
            if (screenHeight < 6400) {
                screenHeightMode = 0;
            } else if (screenHeight < 7200) {
                screenHeightMode = 1;
            } else if (screenHeight < 7790) {
                screenHeightMode = 2;
            } else if (screenHeight < 8540) {
                screenHeightMode = 3;
            } else {
                screenHeightMode = 4;
            }
        } else {

            if (screenWidth < 6400) {
                screenHeightMode = 0;
            } else if (screenWidth < 7200) {
                screenHeightMode = 1;
            } else if (screenWidth < 7790) {
                screenHeightMode = 2;
            } else if (screenWidth < 8540) {
                screenHeightMode = 3;
            } else {
                screenHeightMode = 4;
            }
        }
    }

    public void setLanguage(Context context) {

        try {
            if (language == -1) {
                String languageCode = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
                // Russian, Ukrainian and Belarusian locales get 1 and all others 0. A value
                // already set is kept, and any failure falls back to 0.
                if (languageCode.equals("ru") || languageCode.equals("uk") || languageCode.equals("be")) {
                    language = 1;
                } else {
                    language = 0;
                }
            }
        } catch (Exception ex) {
            language = 0;
        }
    }

    // Switches the mode of the game and resets the input state
    public void switchGameMode(int newGameMode) {
        // Pending back-press and click state is cleared so input meant for the old mode does not
        // act in the new one.
        idle = false;
        gameMode = newGameMode;
        switchMode = true;
        // control is still null until setGlobal runs.
        if (control != null) {
            control.keyBack = false;
            control.mouseMode = Control.MOUSE_NONE;
            control.mouseClick = false;
        }
        if (clickZone != null) {
            clickZone.startSelectedId = -1;
        }
    }

    // It is needed to reset position of cards which were extracted from a field but weren't moved.
    // The cards are put back to their column.
    public void returnCardsFromHandToColumn(int cmd) {
        int a, y;

        // Pick out the first free row of a stack
        y = getHeightOfColumn(cmd);

        // Add card in this place
        for (a = 0; a < handSize; a++) {
            grid[(y + a) * columns + cmd] = hand[a];
        }

        // Clear hand
        handSize = 0;
    }

    // This method moves cards from hand to a column of the grid. If the column the cards were taken from
    // has only closed cards left, its last card is opened, otherwise the target column is checked for a solved suit.
    public void setCardsFromHandToColumn(int cmd) {
        int a, b, y;
        boolean flagNeedCheckSolve;

        // Pick out the first free row of a stack
        y = getHeightOfColumn(cmd);

        // Add card in this place
        flagNeedCheckSolve = false;
        for (a = 0; a < handSize; a++) {
            grid[(y + a) * columns + cmd] = hand[a];
        }
        // Clear hand
        handSize = 0;

        b = getHeightOfColumn(handColumn);
        // The source column is not empty and only closed cards remain, so its last card turns
        // over. In that case the target column is not checked for a suit here.
        if (b > 0 && b == getHeightOfCloseColumn(handColumn)) {
            // Open the last card
            animation.startOpenCard(this, handColumn);
        } else {
            flagNeedCheckSolve = true;
        }

        if (flagNeedCheckSolve) {
            checkSolvedColumn(cmd);
        }
    }

    // Checks what is the top free row in a stack
    public int getHeightOfColumn(int column) {

        // Scanning every cell in stack
        for (int row = 0; row < 256; row++) {
            // Columns fill from row 0 with no gaps, so the first 0 ends the column. A result of
            // 256 means every row is in use.
            if (grid[row * columns + column] == 0) {
                return row;
            }
        }
        return 256;
    }

    public int getHeightOfStableColumn(int column) {
        for (int row = 0; row < 256; row++) {
            if (stableGrid[row * columns + column] == 0) {
                return row;
            }
        }
        return 256;
    }

    // Number of closed cards at the top of a column
    public int getHeightOfCloseColumn(int col) {
        for (int row = 0; row < 256; row++) {
            // Closed cards are negative and lie above the open ones. The first 0 or positive cell
            // ends the count, so an empty column returns 0.
            if (grid[row * columns + col] >= 0) {
                return row;
            }
        }
        return 256;
    }

    public void checkSolvedColumns() {
        for (int col = 0; col < columns; col++) {
            checkSolvedColumn(col);
        }
    }
    // Checks solving columns. If column has a complete suit, solve it.
    public void checkSolvedColumn(int column) {
        int a;
        int c0;
        int closedHeight;
        int height;

        // closedHeight counts the closed cards and height all cards. A complete suit needs 13 open
        // cards at the end of the column.
        closedHeight = getHeightOfCloseColumn(column);
        height = getHeightOfColumn(column);
        if (height < closedHeight + 13) {
            return;    // Not enough open cards
        }

        // Check last card, which rank it has
        c0 = grid[(height - 1) * columns + column];
        // Rank from 1 to 13. Suits come in blocks of 13 starting at 1, so 14 is also rank 1.
        a = ((c0 - 1) % 13) + 1;
        if (a != 1) {
            return;
        }

        // Check the cards above (they are growing from an ace)
        for (a = height - 2; a >= height - 13; a--) {
            // Row a must hold the ace value plus its distance from the last row. The row above the
            // ace holds ace + 1, and the 13th row from the end holds ace + 12.
            if (c0 + height - 1 - a != grid[a * columns + column]) {
                return;
            }
        }

        // Delete cards in a playing field
        c0 = grid[(height - 13 + 1) * columns + column];
        // c0 was read before clearing and holds the card eleven ranks above the ace, so c0 + 1 -
        // 13 is the ace's value minus one.
        for (a = height - 13; a < height; a++) {
            grid[a * columns + column] = 0;
        }

        // Start animation of removing cards
        animation.startSolveColumn(column, (byte) (c0 + 1 - 13));
    }

    // Check finish of the game. (Finish is only when all columns are solved and
    // there are no cards on the stock).
    public void checkFinish() {

        // Check the need finish
        if (stockSize != 0) {
            return;
        }

        // difficulty is 1-based here and in score[].
        if (solvedColumns == Loader.FAMILY_COUNT[difficulty - 1] * difficulty) {
            finish();
        }
    }

    public void finish() {
        int z;

        // Add points
        sound.play(sound.sndFinish);
        score[difficulty - 1]++;

        // Count finished games for the rating window
        if (rateMode < 3) {
            rateMode++;
        }
        // Options are saved before switching to the finish mode.
        loader.saveGameOptions(context);

        // Switching mode of program to finish
        switchGameMode(-2);
        selectedScore = difficulty - 1;

        // Create ball
        for (z = 0; z < 32; z++) {
            createFinishBall(z, Math.random() * screenHeight);
        }
    }

    public void createFinishBall(int c, double y) {
        finishX[c] = Math.random() * screenWidth;
        finishY[c] = y;
        // Vertical speed lies between 20 and 80, and finishA between 0 and 255.
        finishSY[c] = 20 + Math.random() * 60;
        finishA[c] = (int) (Math.random() * 256);
    }

    // This method registers a solved column and opens the last card of the column if needed
    public void solveColumn(int col, byte lastCard) {
        int b;

        // During redo the solve is already stored at undoPos. Pushing would overwrite it and cut
        // off later commands, so only the position advances.
        if (!inRedoMode) {
            saveSolve(col);
        } else {
            undoPos++;
        }

        // Open the last card
        b = getHeightOfColumn(col);
        if (b > 0 && b == getHeightOfCloseColumn(col)) {
            animation.startOpenCard(this, col);
        }

        // Increase number of solved columns
        solved[solvedColumns] = lastCard;
        // solved[] keeps, in order of removal, the ace value minus one of each suit.
        solvedColumns++;

        // Check finish (maybe, we complete the game)
        checkFinish();
    }

    // This method deals one row of cards from the stock onto every column.
    public void passCards() {

        // Add all cards of 1 row
        for (int i = 0; i < columns; i++) {
            // Reads the entries from stockSize to stockSize + columns - 1. With 10 columns and
            // stockSize 40, column 0 gets stock[49] and column 9 gets stock[40].
            grid[getHeightOfColumn(i) * columns + i] = stock[stockSize + columns - 1 - i];
        }
        // Each column may now end in a complete suit.
        checkSolvedColumns();
    }

    public void saveMove(int from, int to) {
        long cmd;

        // Packs a move into one long. The low 16 bits hold the source grid index and the next 16
        // bits the target. Flag bits sit above them: 2^32 means a card gets opened, 2^33 a solved
        // column, 2^34 a deal. For example, from 23 and to 47 give 23 + 47 * 65536 = 3080215.
        cmd = from + to * 65536L;
        // The cell one row above the moved cards holds a closed (negative) card. That card ends up
        // last in its column and gets opened, so undo has to close it again.
        if (from >= columns && grid[from - columns] < 0) {
            cmd += 0x100000000L;        // Turn on flag of opening a new card
        }
        lastMove = cmd;
        push(cmd);
    }

    public void saveSolve(int column) {
        long cmd;
        int y;

        // Calculate the last card
        y = getHeightOfColumn(column);

        // A solve record keeps only the column in the low bits. The 2^32 bit is added when the
        // column's remaining cards are all closed.
        cmd = column + 0x200000000L;
        if (y > 0 && y == getHeightOfCloseColumn(column)) {
            cmd += 0x100000000L;        // Turn on flag of opening a new card
        }

        lastMove = -1;
        push(cmd);
    }

    public void savePass() {
        long cmd;

        // A deal needs no indices; only the 2^34 bit is set.
        cmd = 0x400000000L;
        lastMove = -1;
        push(cmd);
    }

    /**
     * Appends to the undo buffer of 16384 commands. When the buffer is full, every entry shifts
     * down one place and the oldest is lost.
     */
    public final void push(long cmd) {
        int a;

        // Drop the oldest command when the buffer is full
        if (undoPos == 16384) {
            undoPos--;
            for (a = 0; a < undoPos; a++) {
                undo[a] = undo[a + 1];
            }
        }

        undo[undoPos] = cmd;
        undoPos++;
        // Setting the length to the position drops every command that could still have been
        // redone.
        undoLen = undoPos;
    }

    public boolean undo() {
        long cmd;
        int p1, p2;
        boolean cardOpened;
        boolean isSolve;

        if (undoPos <= 0) {
            return false;
        }

        sound.play(sound.sndUndo);
        lastMove = -1;

        undoPos--;
        cmd = undo[undoPos];                                         //take one command from an array
        // Dividing by 2^34 gives nonzero only for a deal. For other commands, the 2^33 bit marks a
        // solve.
        isSolve = (cmd / 0x400000000L == 0);                         //not a pass
        if (isSolve) {
            isSolve = (cmd % 0x400000000L / 0x200000000L == 1);      //solved column
        }
        cardOpened = (cmd % 0x200000000L / 0x100000000L == 1);       //a card was opened

        // p2 is the target index and p1 the source index. For a solve, p1 is the column.
        p2 = (int) ((cmd % 0x100000000L) / 0x10000);
        p1 = (int) (((cmd % 0x100000000L) % 0x10000));

        if (isSolve) {

            if (cardOpened) {
                // The card the solve exposed is now last in the column and is turned back first.
                animation.startUndoOpenCard(this, (getHeightOfColumn(p1) - 1) * columns + p1, Animation.ANIM_UNDO_SOLVE_COLUMN, p1, 0);
            } else {
                animation.startUndoSolveColumn(this, p1);
            }
        } else {
            if (cmd / 0x400000000L == 0) {
                if (cardOpened) {
                    // p1 - columns is the cell above the moved cards, which this move opened.
                    animation.startUndoOpenCard(this, p1 - columns, Animation.ANIM_UNDO_MOVE_COLUMN, p1, p2);
                } else {
                    animation.startUndoMoveColumn(this, p1, p2);
                }
            } else {
                // Undo for pass (cmd = 0x400000000L), in this case arguments p1 and p2 do not matter
                animation.startUndoPassCards(this);
            }
        }
        return true;
    }

    public void undoMoveColumn(int p1, int p2) {
        int a;

        // Put the cards from hand back to the column
        for (a = 0; a < handSize; a++) {
            grid[a * columns + p1] = hand[a];
        }
        handSize = 0;
    }

    public void undoSolveColumn(int p1, byte p2) {
        int a, b;

        b = getHeightOfColumn(p1);
        for (a = 0; a < 13; a++) {
            // Rebuilds the suit from king down to ace. p2 is the ace's value minus one, so row b
            // gets p2 + 13 and row b + 12 gets p2 + 1. For p2 = 13 that is 26 down to 14.
            grid[(b + a) * columns + p1] = (byte) (13 + p2 - a);
        }
        // Continues with the command recorded before the solve, so undoing a solve also reverts
        // that command.
        undo();
    }

    public void undoPass() {
        // The dealt cards are still in stock[] above stockSize, so raising the count returns them
        // to the stock.
        stockSize += columns;
    }

    public void redo() {
        long cmd;

        if (undoLen <= undoPos) {
            return;
        }

        sound.play(sound.sndRedo);
        inRedoMode = true;

        cmd = undo[undoPos];
        if (cmd / 0x400000000L == 0) {
            int a, x, z, row, column, toColumn;

            // Removes the flag bits. x is the source grid index and z the target; with 10 columns,
            // x = 23 is row 2, column 3.
            cmd = cmd % 0x100000000L;                                         //drop the flags
            x = (int) (cmd % 0x10000);
            z = (int) (cmd / 0x10000);

            row = x / columns;
            column = x % columns;
            toColumn = z % columns;

            // Every card from that row to the end of the column moves together.
            handSize = getHeightOfColumn(column) - row;

            // Take the moved cards from the source column into the hand
            for (a = 0; a < handSize; a++) {
                // a * columns + x walks down the column from the taken row and empties each cell
                // it takes.
                hand[a] = grid[a * columns + x];
                grid[a * columns + x] = 0;
            }

            // Place the hand at the position of the taken cards
            handX = gridLeft + (int) (column * columnStep);
            int heightOfCloseColumn = getHeightOfCloseColumn(column);

            // Closed rows are spaced by closeRowStep and open rows by the column's rowSteps entry.
            // For example, 3 closed and 2 open rows above the card give 3 * closeRowStep + 2 *
            // rowSteps[column].
            handY = gridTop + (int) (heightOfCloseColumn * closeRowStep + (row - heightOfCloseColumn) * rowSteps[column]);
            handColumn = column;
            animation.startGravityColumn(this, toColumn);
        } else {
            ghostEnabled = false;
            animation.startPassCards(this);
        }
        undoPos++;
    }

    /**
     * Rebuilds the hint list. Passes run from the most to the least preferred move, and most
     * passes skip entries that already got a hint. After sorting, items and flag are indexed by
     * sorted position, not by column.
     */
    public void checkHint() {
        int a, c, s0, s1, r0, r1;
        int[] items;
        boolean[] flag;

        items = new int[columns];
        flag = new boolean[columns];
        hintIsSimple = true;
        hintEnabled = false;
        hintAnimationEnabled = false;
        hintsCount = 0;
        hintPos = -1;
        needCheckHints = false;
        int[] lengthColumn = new int[columns];
        // Scanning columns on a field and search their growing sequence
        for (a = 0; a < columns; a++) {
            lengthColumn[a] = getHeightOfColumn(a);
            flag[a] = false;
            // items holds the grid index of the highest card of the same-suit run at the column's
            // end, or -1 for an empty column.
            if (lengthColumn[a] <= 0) {
                items[a] = -1;
                continue;
            }

            int top = (lengthColumn[a] - 1) * columns + a;
            c = grid[top] - 1;
            s0 = c / 13;
            r0 = c % 13;
            items[a] = top;
            // Going up one row, the rank must rise by one in the same suit. A closed or empty cell
            // ends the run.
            for (int depth = 1; depth < lengthColumn[a]; depth++) {
                c = grid[top - depth * columns];
                if (c <= 0) {
                    break;
                }
                c--;

                s1 = c / 13;
                r1 = c % 13;

                if (s0 != s1 || r1 != r0 + depth) {
                    break;
                }

                items[a] = top - depth * columns;
            }
        }

        // Sort sequence by ranks
        for (s0 = 0; s0 < columns - 1; s0++) {
            // Orders runs by the rank of their top card, highest first. Entries of -1 keep their
            // slots.
            for (s1 = s0 + 1; s1 < columns; s1++) {
                if (items[s0] < 0 || items[s1] < 0) {
                    continue;
                }
                if ((grid[items[s0]] - 1) % 13 < (grid[items[s1]] - 1) % 13) {
                    c = items[s0];
                    items[s0] = items[s1];
                    items[s1] = c;
                }
            }
        }

        // Get a hint for a chain lying on a closed card (same suit)
        for (s0 = 0; s0 < columns; s0++) {
            // Skip columns with the handled cards
            if (flag[s0]) {
                continue;
            }

            // Is there a closed card above the chain?
            c = items[s0];
            // Only runs resting on a closed card qualify.
            if (c < columns || grid[c - columns] >= 0) {
                continue;
            }

            // Searching cards with the needed denomination
            int chainStartColumn = c % columns;
            int neededStackSuit = (grid[c] - 1) / 13;
            // The target is a last card of the same suit one rank higher; a run starting with a 5
            // needs a 6.
            int neededStackRank = ((grid[c] - 1) % 13) + 1;
            for (s1 = 0; s1 < columns; s1++) {
                if (s1 == chainStartColumn || lengthColumn[s1] <= 0) {
                    continue;
                }
                if ((grid[(lengthColumn[s1] - 1) * columns + s1] - 1) / 13 == neededStackSuit && ((grid[(lengthColumn[s1] - 1) * columns + s1] - 1) % 13) == neededStackRank) {
                    // Add hint and mark the handled column
                    flag[s0] = true;
                    addHint(c, (lengthColumn[s1] - 1) * columns + s1, false);
                }
            }

        }

        // Same-suit moves for any growing chain
        for (s0 = 0; s0 < columns; s0++) {
            if (flag[s0]) {
                continue;                                                       // We skip columns with handled cards
            }
            c = items[s0];                                                      // Cards, which are we want to search suit
            if (c < 0) {
                continue;
            }

            // Searching cards with the needed denomination
            int chainStartColumn = c % columns;
            int neededStackSuit = (grid[c] - 1) / 13;
            int neededStackRank = ((grid[c] - 1) % 13) + 1;
            for (s1 = 0; s1 < columns; s1++) {
                if (s1 == chainStartColumn || lengthColumn[s1] <= 0) {
                    continue;
                }
                if (((grid[(lengthColumn[s1] - 1) * columns + s1] - 1) / 13) == neededStackSuit && ((grid[(lengthColumn[s1] - 1) * columns + s1] - 1) % 13) == neededStackRank) {
                    flag[s0] = true;
                    addHint(c, (lengthColumn[s1] - 1) * columns + s1, false);
                }
            }

        }

        // Getting a hint for empty columns
        for (s0 = 0; s0 < columns; s0++) {
            c = items[s0];
            // Skips empty entries and runs that already fill their column from row 0. This pass
            // ignores flag.
            if (c < columns) {
                continue;
            }

            int chainStartColumn = c % columns;
            for (s1 = 0; s1 < columns; s1++) {
                if (s1 == chainStartColumn || lengthColumn[s1] > 0) {
                    continue;
                }
                addHint(c, s1, false);
            }
        }

        // Chains which start in the first row, any suit
        for (s0 = 0; s0 < columns; s0++) {
            if (flag[s0]) {
                continue;                                                          // We skip handled columns
            }
            c = items[s0];                                                         // Cards, which are we want to search denomination
            // Only runs that fill their column from row 0, so the move empties that column.
            if (c >= columns || c < 0) {
                continue;
            }
            if (grid[c] <= 0) {
                continue;
            }

            int chainStartColumn = c % columns;

            int neededStackRank = ((grid[c] - 1) % 13) + 1;

            for (s1 = 0; s1 < columns; s1++) {
                if (s1 == chainStartColumn || lengthColumn[s1] <= 0) {
                    continue;
                }
                if (((grid[(lengthColumn[s1] - 1) * columns + s1] - 1) % 13) == neededStackRank) {
                    flag[s0] = true;
                    addHint(c, (lengthColumn[s1] - 1) * columns + s1, false);
                }
            }

        }


        // Getting a hint for chains lying on a closed card
        // (But this time we do not search in the same suit)
        for (s0 = 0; s0 < columns; s0++) {
            // Skip columns with the handled cards
            if (flag[s0]) {
                continue;
            }

            // Is there a closed card above the chain?
            c = items[s0];
            if (c < columns || grid[c - columns] >= 0) {
                continue;
            }

            // Searching cards with the needed denomination
            int chainStartColumn = c % columns;
            int neededStackRank = ((grid[c] - 1) % 13) + 1;
            for (s1 = 0; s1 < columns; s1++) {
                if (s1 == chainStartColumn || lengthColumn[s1] <= 0) {
                    continue;
                }
                if (((grid[(lengthColumn[s1] - 1) * columns + s1] - 1) % 13) == neededStackRank) {
                    // Add hint and mark the handled column
                    flag[s0] = true;
                    addHint(c, (lengthColumn[s1] - 1) * columns + s1, false);
                }
            }

        }

        // Getting a hint for chains whose card above has another rank than the target card
        for (s0 = 0; s0 < columns; s0++) {
            if (flag[s0]) {
                continue;                                                      // We skip handled columns
            }
            c = items[s0];                                                     // Cards, which are we want to search denomination
            if (c < columns) {
                continue;
            }

            int chainStartColumn = c % columns;
            // This is the run's top rank counted from 0. The target must be exactly one rank
            // higher.
            int stackRankDifference = ((grid[c] - 1) % 13);
            for (s1 = 0; s1 < columns; s1++) {
                if (s1 == chainStartColumn || lengthColumn[s1] <= 0) {
                    continue;
                }
                int targetRank = (grid[(lengthColumn[s1] - 1) * columns + s1] - 1) % 13;
                if (targetRank != stackRankDifference + 1) {
                    continue;
                }
                // Skips the move when the card above the run already has the target's rank.
                if ((grid[c - columns] - 1) % 13 == targetRank) {
                    continue;
                }

                flag[s0] = true;
                addHint(c, (lengthColumn[s1] - 1) * columns + s1, false);
            }

        }

        // Getting a hint for all remaining growing chains
        for (s0 = 0; s0 < columns; s0++) {
            if (flag[s0]) {
                continue;                                                      // We skip handled columns
            }
            c = items[s0];                                                     // Cards, which are we want to search denomination
            if (c < 0) {
                continue;
            }

            int chainStartColumn = c % columns;
            int neededStackRank = ((grid[c] - 1) % 13) + 1;

            for (s1 = 0; s1 < columns; s1++) {
                if (s1 == chainStartColumn || lengthColumn[s1] <= 0) {
                    continue;
                }
                if (((grid[(lengthColumn[s1] - 1) * columns + s1] - 1) % 13) == neededStackRank) {
                    // The hint counts as simple when the card above the run has the same rank as
                    // the target.
                    addHint(c, (lengthColumn[s1] - 1) * columns + s1, c >= columns && ((grid[c - columns] - 1) % 13) == neededStackRank);
                }
            }
        }
    }

    public void addHint(int p1, int p2, boolean simple) {
        if (hintsCount >= 256) {
            return;
        }

        // Stays true only while every added hint is simple, and also when no hint is found.
        hintIsSimple = simple & hintIsSimple;
        // Same packing as moves: the source index in the low 16 bits and the target above it.
        hint[hintsCount] = p1 + p2 * 65536L;
        hintsCount++;
        hintEnabled = true;
    }

    public void flushGameToStableForContinue() {
        stableSolvedColumns = solvedColumns;
        stableStockSize = stockSize;
        stableUndoLen = undoLen;
        stableUndoPos = undoPos;

        for (int i = 0; i < stockSize; i++) {
            stableStock[i] = stock[i];
        }
        for (int i = 0; i < stableSolvedColumns; i++) {
            stableSolved[i] = solved[i];
        }
        for (int c = 0; c < columns; c++) {
            // One row past the height is copied too, so the stable column keeps its terminating 0.
            int columnHeight = getHeightOfColumn(c) + 1;
            for (int r = 0; r < columnHeight; r++) {
                stableGrid[r * columns + c] = grid[r * columns + c];
            }
        }
    }

    public void startGame() {

        // The saved state is cleared before loading, so a failed load leaves nothing to resume and
        // a new game starts.
        if (loader.checkContinueState(context)) {

            // Load game state
            loader.clearContinueState(context);
            if (loader.loadSavedContinueGame(context)) {

                hideBanner();

                // Switch to game mode
                switchGameMode(-1);
            } else {
                // Create new game
                switchGameMode(-100);
            }
        } else {
            // Create new game
            switchGameMode(-100);
        }

        // Check GDPR consent
        GDPR.checkGDPR(context, this);

        // Init ads
        ads.initAllAds(context, this);

    }

    public void exit() {
        main.exit();
    }

    public void hideBanner() {
        if (ads.adsEnabled == false) {
            return;
        }
        ads.setVisibilityOfAds(false);
        ads.bannerIsVisibleNow = false;
    }

    public void showBanner() {
        if (ads.adsEnabled == false) {
            return;
        }
        // reloadBanner runs only when the banner changes from hidden to visible.
        if (ads.bannerIsVisibleNow == true) {
            return;
        }
        ads.setVisibilityOfAds(true);
        ads.bannerIsVisibleNow = true;
        ads.reloadBanner();
    }

    public final static double SOUND_VOLUME[] = {0.0, 0.2, 0.45, 0.999};
    public static int LOADING_PROGRESS_END = 50;
    /**
     * With END at 50, this gives 10, and the next line gives 25.
     */
    public static int LOADING_PROGRESS_ALPHA = LOADING_PROGRESS_END / 5;
    public static int LOADING_PROGRESS_LOAD = LOADING_PROGRESS_END / 2;
    public boolean globalResourcesLoaded = false;
    public double loadingProgress = 0;
}
