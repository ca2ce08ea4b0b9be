/*
 * Loads and frees the bitmaps that Graphics draws with, deals and redeals Spider Solitaire games
 * into Game's grid and stock, and stores options and saved games. The BitmapFactory.Options fields
 * get a fixed source density in the constructor, and initBitmapResizing sets their target density
 * from zoom and screen width, so decoding scales each asset. The basic, second and global load
 * methods call it before decoding. loadLevel and replay build grid, startGrid and stock; the
 * "start" and "continue" files written here are read back by loadSavedContinueGame. A "continue"
 * flag in the "progress" preferences marks a saved game, and options and scores live in the
 * "options" preferences.
 */
package com.garnobex.spidersolitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

public class Loader {
	
	public Graphics graphics;
	public Game game;
	
	/**
	 * Indexed by difficulty - 1, so difficulty must be 1..6; times 13 times difficulty it gives
	 * the deck size that loadLevel, replay, saveGameStartStatus and loadSavedContinueGame must all
	 * agree on.
	 */
	public static final byte[] FAMILY_COUNT = { 8, 4, 3, 2, 2, 2 };
	
	/**
	 * Decode options: inDensity is the density the asset was drawn for, and BitmapFactory scales
	 * each decode by inTargetDensity / inDensity once initBitmapResizing has set the target.
	 */
	public BitmapFactory.Options palette565;
	public BitmapFactory.Options palette4444;
	public BitmapFactory.Options palette8888;
	public BitmapFactory.Options palette8888extra;
	public BitmapFactory.Options palette4444extra;
	public BitmapFactory.Options paletteCards4444;
	public BitmapFactory.Options paletteCards8888;
	public BitmapFactory.Options paletteTopButtons4444;
	public BitmapFactory.Options paletteTopButtons8888;
	
	/**
	 * Each target density is inDensity * factor / divisor, so the scale is factor / divisor: zoom
	 * 6 gives 240 * 6 / 6 = 240 (scale 1) for the 240 options and 360 * 6 / 9 = 240 (scale 2/3)
	 * for the extra ones. A zoom of 0 returns early and leaves every target density as it was.
	 */
	public void initBitmapResizing(int zoom, int width)
	{
		if (zoom == 0) return;
		
		// Multiplying before dividing keeps integer precision; zoom 5 gives 240 * 5 / 6 = 200, so
		// the result is truncated, not rounded.
		this.palette565.inTargetDensity = this.palette565.inDensity * zoom / 6;
		this.palette4444.inTargetDensity = this.palette4444.inDensity * zoom / 6;
		this.palette8888.inTargetDensity = this.palette8888.inDensity * zoom / 6;
		this.palette8888extra.inTargetDensity = this.palette8888extra.inDensity * zoom / 9;
		this.palette4444extra.inTargetDensity = this.palette4444extra.inDensity * zoom / 9;
		// Top buttons scale by game.topZoom rather than the zoom parameter, so topZoom must
		// already be set.
		this.paletteTopButtons4444.inTargetDensity = this.paletteTopButtons4444.inDensity * this.game.topZoom / 9;
		this.paletteTopButtons8888.inTargetDensity = this.paletteTopButtons8888.inDensity * this.game.topZoom / 9;
		// Cards follow screen width instead of zoom: a width of 1920 gives 400 * 1920 / 1280 =
		// 600, a 1.5x scale.
		this.paletteCards4444.inTargetDensity = this.paletteCards4444.inDensity * width / 1280;
		this.paletteCards8888.inTargetDensity = this.paletteCards8888.inDensity * width / 1280;
	}
	
	/**
	 * Builds every decode option with its source density; no target density is set until
	 * initBitmapResizing runs, so that call must happen before any decode.
	 */
	public Loader(Graphics graphics, Sound sound, Game game)
	{
		this.graphics = graphics;
		this.game = game;
		
		// config16bit holds ARGB_8888, so the options that use it differ from their 8888
		// counterparts only in dithering and density.
		Bitmap.Config config16bit = Bitmap.Config.ARGB_8888;
		
		this.palette565 = new BitmapFactory.Options();
		this.palette565.inPreferredConfig = Bitmap.Config.RGB_565;
		this.palette565.inDither = true;
		this.palette565.inDensity = 240;
		
		this.palette4444 = new BitmapFactory.Options();
		this.palette4444.inPreferredConfig = config16bit;
		this.palette4444.inDither = true;
		this.palette4444.inDensity = 240;
		
		this.palette8888 = new BitmapFactory.Options();
		this.palette8888.inPreferredConfig = Bitmap.Config.ARGB_8888;
		this.palette8888.inDensity = 240;
		
		this.palette8888extra = new BitmapFactory.Options();
		this.palette8888extra.inPreferredConfig = Bitmap.Config.ARGB_8888;
		this.palette8888extra.inDensity = 360;
		
		this.palette4444extra = new BitmapFactory.Options();
		this.palette4444extra.inPreferredConfig = config16bit;
		this.palette4444extra.inDither = true;
		this.palette4444extra.inDensity = 360;
		
		this.paletteCards4444 = new BitmapFactory.Options();
		this.paletteCards4444.inPreferredConfig = config16bit;
		this.paletteCards4444.inDensity = 400;
		
		this.paletteCards8888 = new BitmapFactory.Options();
		this.paletteCards8888.inPreferredConfig = Bitmap.Config.ARGB_8888;
		this.paletteCards8888.inDensity = 400;
		
		this.paletteTopButtons4444 = new BitmapFactory.Options();
		this.paletteTopButtons4444.inPreferredConfig = config16bit;
		this.paletteTopButtons4444.inDensity = 360;
		
		this.paletteTopButtons8888 = new BitmapFactory.Options();
		this.paletteTopButtons8888.inPreferredConfig = Bitmap.Config.ARGB_8888;
		this.paletteTopButtons8888.inDensity = 360;
		
	}
	
	public void loadBasicGraphics(Context ctx)
	{
		this.initBitmapResizing(this.game.zoom, this.game.firstRealScreenWidth);
		// decodeResource with palette8888 scales the logo by zoom / 6.
		this.graphics.garnobex = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.garnobex, this.palette8888);
	}

	public void loadSecondBasicGraphics(Context ctx)
	{
		this.initBitmapResizing(this.game.zoom, this.game.firstRealScreenWidth);
		
		// A missing or unreadable asset is swallowed, and graphics.loading keeps its previous
		// value.
		InputStream is = null;
		try {
			is = ctx.getAssets().open("loading.png");
			this.graphics.loading = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();
		}
		catch (Exception ex) {
			
		}
	}

	/**
	 * Frees the current card bitmaps, then decodes one asset per slot from "small/" or "cards/".
	 * The suit letter comes from i / 13 and the rank from i % 13, so slot 0 is "sa", slot 13 is
	 * "ha" and slot 25 is "hk". The suit table has 6 letters, so cards.length must not exceed 78.
	 * This method does not call initBitmapResizing; it uses the densities last set and the
	 * palette32bit flag set by loadGlobalGraphics.
	 */
	public void loadCardsCollection(Context ctx, boolean small)
	{
		int i, j;
		
		for (j = 0; j < this.graphics.cards.length; j++) {
			if (this.graphics.cards[j] != null) {
				this.graphics.cards[j].recycle();
			}
		}
		
		char[] suits = { 's', 'h', 'c', 'd', 'p', 'm' };
		String[] names = { "a", "2", "3", "4", "5", "6", "7", "8", "9", "10", "j", "q", "k" };
		
		InputStream is = null;
		BitmapFactory.Options palette = game.palette32bit ? this.paletteCards8888 : this.paletteCards4444;
		
		for (i = 0; i < this.graphics.cards.length; i++) {
			// Each card has its own try, so one failing asset does not stop the cards after it.
			try {
				is = ctx.getAssets().open((small ? "small/" : "cards/") + suits[i / 13] + names[i % 13] + ".png");
				this.graphics.cards[i] = BitmapFactory.decodeStream(is, null, palette);
				is.close();
			}
			catch (Exception ex) {
				
			}
		}
	}
	
	public void loadGlobalGraphics(Context ctx)
	{ 
		int i;
		// Memory estimate for a 52-card set at 4 bytes per pixel, scaled by (zoom / 6) squared. At
		// zoom 6 it is 6 * 7128 * 6 / 36 * 52 * 4 = 1482624, so 32-bit options are chosen only if
		// heapSize exceeds twice that.
		long px = (this.game.zoom * 7128 * this.game.zoom) / 36 * 52 * 4;
		this.game.palette32bit = (px < this.game.heapSize / 2);
		
		this.initBitmapResizing(this.game.zoom, this.game.firstRealScreenWidth);
		
		InputStream is = null;
		
		// palette32bit is decided before these selections, and loadCardsCollection at the end
		// reads the same flag.
		BitmapFactory.Options paletteCards = this.game.palette32bit ? this.paletteCards8888 : this.paletteCards4444;
		BitmapFactory.Options paletteTopButtons = this.game.palette32bit ? this.paletteTopButtons8888 : this.paletteTopButtons4444;
		BitmapFactory.Options palette = this.game.palette32bit ? this.palette8888extra : this.palette4444extra;
		
		// One try covers every asset, so the first failure skips all later assets in the block.
		// loadCardsCollection still runs afterwards.
		try {
			for (i = 0; i < this.graphics.backCards.length; i++) {
				is = ctx.getAssets().open("b" + i + ".png");
				this.graphics.backCards[i] = BitmapFactory.decodeStream(is, null, paletteCards);
				is.close();
			}
			

			is = ctx.getAssets().open("topbuttons.png");
			this.graphics.topButtons = BitmapFactory.decodeStream(is, null, paletteTopButtons);
			is.close();
			
			is = ctx.getAssets().open("yellow.png");
			this.graphics.yellowCard = BitmapFactory.decodeStream(is, null, paletteCards);
			is.close();

			is = ctx.getAssets().open("magenta.png");
			this.graphics.magentaCard = BitmapFactory.decodeStream(is, null, paletteCards);
			is.close();
			
			is = ctx.getAssets().open("font.png");
			this.graphics.fontMed = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();
			
			is = ctx.getAssets().open("smalltext.png");
			this.graphics.smallText = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();
			
			is = ctx.getAssets().open("smallbutton.png");
			this.graphics.smallButton = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();

			is = ctx.getAssets().open("bigbutton.png");
			this.graphics.bigButton = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();
			
			is = ctx.getAssets().open("medbutton.png");
			this.graphics.medButton = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();

			is = ctx.getAssets().open("newbutton.png");
			this.graphics.newButton = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();
			
			is = ctx.getAssets().open("backbuttons.png");
			this.graphics.backButtons = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();
			
			is = ctx.getAssets().open("balls.png");
			this.graphics.balls = BitmapFactory.decodeStream(is, null, palette);
			is.close();

			is = ctx.getAssets().open("menuicons.png");
			this.graphics.menuIcons = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();

			is = ctx.getAssets().open("colors.png");
			this.graphics.colors = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();
			
			is = ctx.getAssets().open("bkgrgame.png");
			this.graphics.gameBackground = BitmapFactory.decodeStream(is, null, palette);
			is.close();

			is = ctx.getAssets().open("bkgrdifficulty.png");
			this.graphics.difficultyBackground = BitmapFactory.decodeStream(is, null, palette);
			is.close();

			is = ctx.getAssets().open("titlespider.png");
			this.graphics.titleBackground = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();

			is = ctx.getAssets().open("titlecards.png");
			this.graphics.titleCards = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();
			
			is = ctx.getAssets().open("removeads.png");
			this.graphics.removeAds = BitmapFactory.decodeStream(is, null, this.palette4444extra);
			is.close();
		}
		catch (Exception ex) {
			
		}
		
		this.loadCardsCollection(ctx, this.game.smallCardsCollection);
	}

	public void clearLocalGraphics()
	{
	}

	public void clearOtherGraphics()
	{
	}
	
	/**
	 * Recycles every global bitmap but leaves the fields pointing at the recycled bitmaps, so
	 * loadGlobalGraphics must run again before any of them is drawn. Ad images are cleared only
	 * when game.ads exists.
	 */
	public void clearGlobalGraphics() 
	{
		if (this.game.ads != null) {
			this.game.ads.myAds.clearAppImages();
		}
		
		int i;
		for (i = 0; i < this.graphics.cards.length; i++) {
			if (this.graphics.cards[i] != null) {
				this.graphics.cards[i].recycle();
			}
		}
		

		for (i = 0; i < this.graphics.backCards.length; i++) {
			if (this.graphics.backCards[i] != null) {
				this.graphics.backCards[i].recycle();
			}
		}

		
		if (this.graphics.topButtons != null) {
			this.graphics.topButtons.recycle();
		}
		
		if (this.graphics.yellowCard != null) {
			this.graphics.yellowCard.recycle();
		}

		if (this.graphics.magentaCard != null) {
			this.graphics.magentaCard.recycle();
		}		

		if (this.graphics.fontMed != null) {
			this.graphics.fontMed.recycle();
		}

		if (this.graphics.smallText != null) {
			this.graphics.smallText.recycle();
		}
		
		if (this.graphics.smallButton != null) {
			this.graphics.smallButton.recycle();
		}

		if (this.graphics.bigButton != null) {
			this.graphics.bigButton.recycle();
		}
		
		if (this.graphics.medButton != null) {
			this.graphics.medButton.recycle();
		}

		if (this.graphics.newButton != null) {
			this.graphics.newButton.recycle();
		}

		if (this.graphics.backButtons != null) {
			this.graphics.backButtons.recycle();
		}
		
		if (this.graphics.balls != null) {
			this.graphics.balls.recycle();
		}

		if (this.graphics.menuIcons != null) {
			this.graphics.menuIcons.recycle();
		}

		if (this.graphics.colors != null) {
			this.graphics.colors.recycle();
		}
		
		if (this.graphics.gameBackground != null) {
			this.graphics.gameBackground.recycle();
		}
		
		if (this.graphics.difficultyBackground != null) {
			this.graphics.difficultyBackground.recycle();
		}
		
		if (this.graphics.titleBackground != null) {
			this.graphics.titleBackground.recycle();
		}

		if (this.graphics.titleCards != null) {
			this.graphics.titleCards.recycle();
		}
		
		if (this.graphics.removeAds != null) {
			this.graphics.removeAds.recycle();
		}
	}
	
	/**
	 * Counterpart of loadSecondBasicGraphics.
	 */
	public void clearSecondBasicGraphics()
	{
		if (this.graphics.loading != null) {
			this.graphics.loading.recycle();
		}
	}
	
	/**
	 * Counterpart of loadBasicGraphics.
	 */
	public void clearBasicGraphics()
	{
		if (this.graphics.garnobex != null) {
			this.graphics.garnobex.recycle();
		}
	}
	
	/**
	 * Deals a new game: resets play state, fills and shuffles the deck, keeps an unshuffled-split
	 * copy in startGrid, moves cards from tableCardCount on into the stock and negates the table
	 * cards. saveGameStartStatus sizes the file from game.difficulty, not from this parameter, so
	 * the two must be equal.
	 */
	public void loadLevel(Context ctx, int difficulty) 
	{
		int i, j;
		Random rnd = new Random();

		
		this.game.solvedColumns = 0;
		this.game.columns = 10;
		this.game.handSize = 0;
		this.game.animation.enabled = false;
		this.game.ghostEnabled = false;
		this.game.topPanelAnimationMode = 2;
		this.game.undoLen = 0;
		this.game.undoPos = 0;
		this.game.hintEnabled = false;
		this.game.hintAnimationEnabled = false;
		this.game.needCheckHints = false;
		this.game.animation.setSpeed(this.game.animationSpeed);
		this.game.hintVisible = false;
		this.game.lastMove = -1;
		
		// cardCount is FAMILY_COUNT[d - 1] * 13 * d, e.g. 104 for d = 1, 2 and 4, 117 for 3, 130
		// for 5 and 156 for 6. difficulty must be 1..6.
		int cardCount = FAMILY_COUNT[difficulty - 1] * 13 * difficulty;
		// tableCardCount cards go to the table and the rest to the stock, e.g. 104 cards give 44
		// and 60 stock cards, 156 give 46 and 110.
		int tableCardCount = cardCount % 10 + 40;
		int valueCount = 13 * difficulty;
		
		// Clears the whole 32 * 80 grid, so every cell past cardCount is 0.
		for (i = 0; i < 32 * 80; i++) {
			if (i < cardCount) {
				// Values cycle through 1..valueCount, so each of the valueCount distinct cards
				// appears cardCount / valueCount times (8 copies at d = 1).
				this.game.grid[i] = (byte)((i % valueCount) + 1);
			}
			else {
				this.game.grid[i] = 0;
			}
		}
		
		// Shuffles by 9000 to 13499 random swaps within the first cardCount cells; swaps with i ==
		// k are skipped.
		int count = rnd.nextInt(4500) + 9000;
		byte tmp;
		for (j = 0; j < count; j++) {
			i = rnd.nextInt(cardCount);
			int k = rnd.nextInt(cardCount);
			if (i == k) {
				continue;
			}
			tmp = this.game.grid[i];
			this.game.grid[i] = this.game.grid[k];
			this.game.grid[k] = tmp;
		}
		
		// startGrid is copied before the stock split and negation, so it holds the positive
		// shuffled deck that replay and the start file reproduce.
		for (i = 0; i < cardCount; i++) {
			this.game.startGrid[i] = this.game.grid[i];
		}
		
		this.game.stockSize = 0;
		// The stock keeps deck order: stock[0] is the card at grid[tableCardCount], e.g. grid[44]
		// for a 104-card deck.
		for (i = tableCardCount; i < cardCount; i++) {
			this.game.stock[this.game.stockSize] = this.game.grid[i];
			this.game.grid[i] = 0;
			this.game.stockSize++;
		}
		// The tableCardCount table cards are stored negated; only the stock keeps positive values.
		for (i = 0; i < tableCardCount; i++) {
			this.game.grid[i] = (byte)(- this.game.grid[i]);
		}
		
		// Must come after startGrid is filled, since that is the array it writes.
		this.saveGameStartStatus(ctx);
		this.game.flushGameToStableForContinue();
		this.game.animation.startPassCards(this.game);
	}
	
	/**
	 * Redeals the last deal from startGrid instead of reshuffling; the start file is not rewritten
	 * because startGrid is unchanged.
	 */
	public void replay(int difficulty)
	{
		int i;
		
		// Must use the same cardCount and tableCardCount formulas as loadLevel, or the replayed
		// split differs from the original deal.
		int cardCount = FAMILY_COUNT[difficulty - 1] * 13 * difficulty;
		int tableCardCount = cardCount % 10 + 40;

		for (i = 0; i < cardCount; i++) {
			this.game.grid[i] = this.game.startGrid[i];
		}

		// Clears the cells past the deck that earlier play may have filled.
		for (i = cardCount; i < 32 * 80; i++) {
			this.game.grid[i] = 0;
		}

		this.game.stockSize = 0;
		for (i = tableCardCount; i < cardCount; i++) {
			this.game.stock[this.game.stockSize] = this.game.grid[i];
			this.game.grid[i] = 0;
			this.game.stockSize++;
		}
		for (i = 0; i < tableCardCount; i++) {
			this.game.grid[i] = (byte)(- this.game.grid[i]);
		}
		
		this.game.solvedColumns = 0;
		this.game.columns = 10;
		this.game.handSize = 0;
		this.game.animation.enabled = false;
		this.game.ghostEnabled = false;
		this.game.topPanelAnimationMode = 2;
		this.game.undoLen = 0;
		this.game.undoPos = 0;
		this.game.hintEnabled = false;
		this.game.hintAnimationEnabled = false;
		this.game.needCheckHints = false;
		this.game.animation.setSpeed(this.game.animationSpeed);
		this.game.hintVisible = false;
		
		this.game.flushGameToStableForContinue();
		this.game.animation.startPassCards(this.game);
	}
	
	/**
	 * Reads every option with a default. The "collection" default depends on game.zoom, so zoom
	 * must be set first, and game.ads is dereferenced without a null check, so it must exist.
	 */
	public void loadGameOptions(Context ctx)
	{
		SharedPreferences options = ctx.getSharedPreferences("options", Context.MODE_PRIVATE);
		
		this.game.language = options.getInt("language", -1);
		boolean isRated = options.getBoolean("isRated", false);
		this.game.rateMode = options.getInt("rateMode", 0);
		this.game.backCardColor = options.getInt("backColor", 0);
		this.game.smallCardsCollection = options.getBoolean("collection", this.game.zoom < 6);
		this.game.backgroundColor = options.getInt("background", 0);
		this.game.animationSpeed = options.getInt("animation", 2);
		this.game.keyBackCallsPanel = options.getBoolean("key", true);
		this.game.lowerLocateColumns = options.getBoolean("locate", false);
		this.game.distributeToEmptyColumns = options.getBoolean("empty", false);
		this.game.soundVolume = options.getInt("sound", 2);
		this.game.difficulty = options.getInt("difficulty", 1);
		
		int i;
		
		for (i = 0; i < 6; i++) {
			this.game.score[i] = options.getInt("score" + i, 0);
		}
		
		this.game.ads.adsEnabled = options.getBoolean("show", true);
		this.game.hideNavBar = options.getBoolean("navbar", false);
		this.game.gdprStatus = options.getInt("gdpr", 0);
		
		// A stored isRated of true overrides the stored rateMode with 3.
		if (isRated) {
			this.game.rateMode = 3;
		}
	}
	
	/**
	 * Keys must match those read in loadGameOptions; isRated is read there but never written here.
	 * commit writes synchronously.
	 */
	public void saveGameOptions(Context ctx)
	{
		SharedPreferences options = ctx.getSharedPreferences("options", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = options.edit();
		editor.putInt("language", this.game.language);
		editor.putInt("rateMode", this.game.rateMode);
		editor.putInt("backColor", this.game.backCardColor);
		editor.putBoolean("collection", this.game.smallCardsCollection);
		editor.putInt("background", this.game.backgroundColor);
		editor.putInt("animation", this.game.animationSpeed);
		editor.putBoolean("key", this.game.keyBackCallsPanel);
		editor.putBoolean("locate", this.game.lowerLocateColumns);
		editor.putBoolean("empty", this.game.distributeToEmptyColumns);
		editor.putInt("sound", this.game.soundVolume);
		editor.putInt("difficulty", this.game.difficulty);
		
		int i;
		
		for (i = 0; i < 6; i++) {
			editor.putInt("score" + i, this.game.score[i]);
		}
		
		editor.putBoolean("show", this.game.ads.adsEnabled);
		editor.putBoolean("navbar", this.game.hideNavBar);
		editor.putInt("gdpr", this.game.gdprStatus);

		editor.commit();
	}
	
	/**
	 * Writes cardCount bytes, one per startGrid cell. The count comes from game.difficulty, and
	 * loadSavedContinueGame reads the same count back from the difficulty stored in "continue".
	 * Write errors are ignored.
	 */
	public void saveGameStartStatus(Context ctx)
	{
		int d = this.game.difficulty;
		byte familyCount = FAMILY_COUNT[d - 1];
		
		int i;
		FileOutputStream file = null;
		int value = 0;
		
		try {
			int cardCount = familyCount * 13 * d;
			file = ctx.openFileOutput("start", Context.MODE_PRIVATE);
			
			for (i = 0; i < cardCount; i++) {
				value = this.game.startGrid[i];
				// negative card values are stored as 127 - value to fit into one unsigned byte
				if (value < 0) {
					// For example -5 becomes 132, and the reader maps values above 127 back with
					// 127 - 132 = -5; values 0..127 are written unchanged.
					value = 127 - value;
				}
				file.write(value);
			}
			file.close();
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Writes the stable state in this order: difficulty, column count, each column's height
	 * followed by its cards, stock size and cards, solved count and entries, two-byte undoLen and
	 * undoPos, the redo flag, then undoLen eight-byte moves. loadSavedContinueGame reads in
	 * exactly this order. Single-byte writes keep only the low 8 bits, so each count must fit
	 * 0..255.
	 */
	public void saveContinueStatusGame(Context ctx)
	{
		int i, j;
		FileOutputStream file = null;
		int value = 0;
		
		try {
			file = ctx.openFileOutput("continue", Context.MODE_PRIVATE);
			
			file.write(this.game.difficulty);
			file.write(this.game.columns);
			
			for (i = 0; i < this.game.columns; i++) {
				int h = this.game.getHeightOfStableColumn(i);
				file.write(h);
				
				for (j = 0; j < h; j++) {
					// The grid is row-major with columns cells per row, so column i is walked down
					// rows j; cards are saved column by column.
					value = this.game.stableGrid[j * this.game.columns + i];
					if (value < 0) {
						value = 127 - value;
					}
					file.write(value);
				}
			}
			
			file.write(this.game.stableStockSize);
			
			for (i = 0; i < this.game.stableStockSize; i++) {
				file.write(this.game.stableStock[i]);
			}
			
			file.write(this.game.stableSolvedColumns);
			for (i = 0; i < this.game.stableSolvedColumns; i++) {
				file.write(this.game.stableSolved[i]);
			}
			
			// The char cast keeps the low 16 bits, so undo counts must stay below 65536.
			file.write(charToBytes((char)this.game.stableUndoLen));
			file.write(charToBytes((char)this.game.stableUndoPos));
			file.write(this.game.inRedoMode ? 1 : 0);
			
			for (i = 0; i < this.game.stableUndoLen; i++) {
				file.write(longToBytes(this.game.undo[i]));
			}
			file.close();
			
			// The flag is set only after the file is fully written and closed; any exception
			// before this leaves the flag unchanged.
			SharedPreferences progress = ctx.getSharedPreferences("progress", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = progress.edit();
			editor.putBoolean("continue", true);
			editor.commit();
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Restores a saved game into the live fields (not the stable ones) and then reloads startGrid
	 * from the start file, using the card count for the difficulty just read. Returns false on any
	 * exception; by then play state is already reset and partly filled, so callers must not treat
	 * the game as intact.
	 */
	public boolean loadSavedContinueGame(Context ctx)
	{
		int i, j;
		
		FileInputStream stream = null;
		
		byte[] longBytes = new byte[8];
		byte[] charBytes = new byte[2];
		
		try {
			stream = ctx.openFileInput("continue");
			this.game.solvedColumns = 0;
			this.game.columns = 10;
			this.game.handSize = 0;
			this.game.animation.enabled = false;
			this.game.ghostEnabled = false;
			this.game.topPanelAnimationMode = 2;
			this.game.undoLen = 0;
			this.game.undoPos = 0;
			this.game.hintEnabled = false;
			this.game.hintAnimationEnabled = false;
			// Unlike loadLevel, hints are checked again after restoring a mid-game position.
			this.game.needCheckHints = true;
			this.game.animation.setSpeed(this.game.animationSpeed);
			this.game.hintVisible = false;
			this.game.lastMove = -1;
			
			// Clears the grid so cells past each column's saved height are 0.
			for (i = 0; i < 32 * 80; i++) {
				this.game.grid[i] = 0;
			}
			
			this.game.difficulty = stream.read();
			this.game.columns = stream.read();
			
			for (i = 0; i < this.game.columns; i++) {
				int h = stream.read();
				
				for (j = 0; j < h; j++) {
					
					int value = stream.read();
					// Undoes the 127 - value mapping used when writing, e.g. 132 becomes -5.
					if (value > 127) {
						value = 127 - value;
					}
					this.game.grid[j * this.game.columns + i] = (byte)value;
				}
			}
			
			this.game.stockSize = stream.read();
			for (i = 0; i < this.game.stockSize; i++) {
				this.game.stock[i] = (byte)stream.read();
			}

			this.game.solvedColumns = stream.read();
			for (i = 0; i < this.game.solvedColumns; i++) {
				this.game.solved[i] = (byte)stream.read();
			}

			stream.read(charBytes);
			this.game.undoLen = bytesToChar(charBytes);
			stream.read(charBytes);
			this.game.undoPos = bytesToChar(charBytes);
			this.game.inRedoMode = (stream.read() == 1);
			
			for (i = 0; i < this.game.undoLen; i++) {
				stream.read(longBytes);
				this.game.undo[i] = bytesToLong(longBytes);
			}
			stream.close();

			int d = this.game.difficulty;
			byte familyCount = FAMILY_COUNT[d - 1];
			int cardCount = familyCount * 13 * d;
			FileInputStream streamStart = ctx.openFileInput("start");
			for (i = 0; i < cardCount; i++) {
				int value = streamStart.read();
				if (value > 127) {
					value = 127 - value;
				}
				this.game.startGrid[i] = (byte)value;
			}
			streamStart.close();
			

		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	/**
	 * Big-endian: the lowest byte goes to index 7, so 0x0102 gives {0,0,0,0,0,0,1,2}.
	 */
	public byte[] longToBytes(long number)
	{
		byte[] result = new byte[8];
		int i;
		for (i = 7; i >= 0; i--) {
			result[i] = (byte)(number & 0xFF);
			number >>= 8;
		}
		return result;
	}
	
	/**
	 * Inverse of longToBytes; masking with 0xFF stops a negative byte such as -1 from
	 * sign-extending into the upper bits.
	 */
	public long bytesToLong(byte[] bytes)
	{
		int i;
		long result = 0;
		for (i = 0; i < 8; i++) {
			result = (result << 8) | (bytes[i] & 0xFF);
		}
		return result;
	}
	
	/**
	 * Inverse of charToBytes, high byte first.
	 */
	public char bytesToChar(byte[] bytes)
	{
		return (char)(((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
	}
	
	public byte[] charToBytes(char arg)
	{
		byte[] result = new byte[2];
		result[1] = (byte)(arg & 0xFF);
		result[0] = (byte)((arg >> 8) & 0xFF);
		return result;
	}
	
	/**
	 * True only after saveContinueStatusGame has completed and before clearContinueState is
	 * called.
	 */
	public boolean checkContinueState(Context ctx)
	{
		SharedPreferences progress = ctx.getSharedPreferences("progress", Context.MODE_PRIVATE);
		return progress.getBoolean("continue", false);
	}
	
	/**
	 * Clears only the flag; the "continue" file itself is left on disk.
	 */
	public void clearContinueState(Context ctx)
	{
		SharedPreferences progress = ctx.getSharedPreferences("progress", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = progress.edit();
		editor.putBoolean("continue", false);
		editor.commit();
	}
}
