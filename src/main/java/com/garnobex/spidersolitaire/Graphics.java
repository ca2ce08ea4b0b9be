/*
 * Renders every screen of the app on a SurfaceView, drawing either through onDraw when hardware
 * acceleration is on or through a locked SurfaceHolder canvas in redrawView otherwise. Both paths
 * first consume a pending size change by asking the game to recompute its dimensions, then call
 * draw, which picks loading, game or menu renderers from game.appMode and game.gameMode and sets
 * drawComplete afterwards. The helpers take positions in logical units scaled to pixels by zoom/60
 * and anchor images by a 0 to 8 position code: row = position / 3 (top, middle, bottom), column =
 * position % 3 (left, center, right). Bitmaps, paints and zoom are shared fields that must be set
 * before any drawing.
 */
package com.garnobex.spidersolitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Graphics extends SurfaceView {
	
	public SurfaceHolder surfaceHolder = null;
	public boolean hardwareAccelerated;
	public boolean drawComplete;
	
	public Game game;
	public Control control;
	
	public LoadingGraphics loadingGraphics;
	public MenuGraphics menuGraphics;
	public GameGraphics gameGraphics;
	
	public int screenSizeChangedWidth;
	public int screenSizeChangedHeight;
	public boolean screenSizeChanged;
	
	/**
	 * Start offset of each glyph in the font atlas, in atlas units; drawText takes a glyph's width
	 * as the gap to the next entry and folds offsets past 612, 1230, 1848 and 2454 into atlas
	 * rows.
	 */
	public static final int[] ALPHABET_POSITIONS = {0,30,54,72,96,114,132,156,180,192,210,234,252,276,300,324,348,372,
		396,420,444,468,492,522,546,570,594,612,630,648,666,684,702,720,738,750,768,786,798,828,846,864,882,900,918,
		936,954,972,996,1026,1050,1068,1086,1110,1134,1158,1182,1206,1230,1254,1278,1302,1326,1338,1350,1362,1374,
		1392,1416,1440,1452,1470,1482,1506,1536,1560,1584,1602,1632,1650,1680,1704,1728,1752,1776,1800,1824,1848,
		1872,1896,1920,1938,1962,1986,2016,2040,2064,2088,2118,2154,2184,2214,2238,2256,2286,2310,2328,2346,
		2364,2382,2406,2424,2454,2472,2490,2508,2526,2550,2574,2592,2610,2628,2646,2664,2682,2700,2724,2748,
		2772,2790,2820,2850,2874,2898,2916,2934,2958,2976,2994};
	/**
	 * Advance width per glyph index in atlas units; drawText multiplies by 10 to get logical
	 * units.
	 */
	public static final int[] ALPHABET_WIDTH = {18,16,12,16,13,12,16,16,4,12,16,13,18,16,16,16,16,17,14,17,16,17,24,16,
			16,15,13,13,11,13,13,8,13,13,4,9,13,3,21,13,13,13,13,9,13,8,13,13,21,13,13,13,
			15,15,15,15,15,15,15,15,15,15,4,3,6,4,9,11,16,4,13,3,
			15,18,16,16,13,24,13,24,15,16,16,16,17,18,16,16,16,16,12,17,15,23,16,19,15,24,27,21,21,16,13,23,17,
			13,13,13,10,19,13,21,12,14,14,13,14,16,13,13,13,13,11,10,13,20,13,15,13,21,24,17,18,13,12,19,13,13};
	/**
	 * Indexed by game.backgroundColor, so that value must stay within the array's 11 entries.
	 */
	public static final int[] BACKGROUND_COLORS = {0xFF007000, 0xFF005555, 0xFF000077, 0xFF600060, 0xFF770000, 
		0xFF553000, 0xFF444444, 0xFF000000, 0xFF003077, 0xFF600038, 0xFF004000};
	
	public Bitmap garnobex;
	public Bitmap loading;
	public Bitmap smallText;
	public Bitmap fontMed;
	public Bitmap colors;
	public Bitmap balls;
	public Bitmap gameBackground;
	public Bitmap difficultyBackground;
	public Bitmap titleCards;
	public Bitmap titleBackground;
	public Bitmap newButton;
	public Bitmap bigButton;
	public Bitmap medButton;
	public Bitmap smallButton;
	public Bitmap topButtons;
	public Bitmap backButtons;
	public Bitmap menuIcons;
	public Bitmap removeAds;
	public Bitmap yellowCard;
	public Bitmap magentaCard;
	public Bitmap[] cards;
	public Bitmap[] backCards;
	
	public Paint lightPaint, colorPaint, alphaPaint, smoothPaint, smoothAlphaPaint;
	/**
	 * Pixels per 60 logical units, so with zoom 30 a logical x of 500 lands at pixel 250.
	 */
	public int zoom;
	
	public Graphics(Context context) {
		
		super(context);
		
		// The context must be a Main, or this cast throws.
		hardwareAccelerated = ((Main)context).hardwareAccelerator;
		if (hardwareAccelerated)
			setWillNotDraw(false);
		else
			surfaceHolder = getHolder();
		drawComplete = true;
		
		// Runs after surfaceHolder is set, so in the non-accelerated path the surface gets a
		// 32-bit format.
		set32bitPalette(true);
		menuGraphics = new MenuGraphics();
		gameGraphics = new GameGraphics();
		loadingGraphics = new LoadingGraphics();
		
		cards = new Bitmap[78];
		backCards = new Bitmap[10];
		
		lightPaint = new Paint();
		// SCREEN blending only lightens what lies underneath.
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
		lightPaint.setXfermode(mode);
		colorPaint = new Paint();
		alphaPaint = new Paint();
		smoothPaint = new Paint();
		smoothPaint.setAntiAlias(true);
		smoothPaint.setFilterBitmap(true);
		smoothPaint.setDither(true);
		smoothAlphaPaint = new Paint();
		smoothAlphaPaint.setAntiAlias(true);
		smoothAlphaPaint.setFilterBitmap(true);
		smoothAlphaPaint.setDither(true);
		
		screenSizeChanged = false;
	}
	
	public void set32bitPalette(boolean active) {
		
		if ((surfaceHolder != null) && (!hardwareAccelerated))
			surfaceHolder.setFormat(active ? PixelFormat.RGBA_8888 : PixelFormat.RGB_565);
	}
	
	/**
	 * Only records the new size; the dimensions are recalculated lazily on the next draw pass, on
	 * whichever path draws.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		screenSizeChanged = true;
		screenSizeChangedWidth = w;
		screenSizeChangedHeight = h;
	}
	
	public void setGlobal(Game _game, Control _control) {
		
		game = _game;
		control = _control;
	}
	
	public void onDraw(Canvas canvas) {
		
		// In software mode redrawView draws instead, so this callback does nothing.
		if (!hardwareAccelerated)
			return;
		if (screenSizeChanged) {
			screenSizeChanged = false;
			
			game.calcScreenDimensions(getContext(), screenSizeChangedWidth, screenSizeChangedHeight, false);
		}
		// Exceptions from drawing are discarded so drawComplete is still set afterwards.
		try {
			draw(canvas, game, control);
		} catch (Exception e) {
		}
		drawComplete = true;
	}
	
	/**
	 * Needs surfaceHolder, which is only set when hardware acceleration is off; in accelerated
	 * mode it is null and this call would fail.
	 */
	public void redrawView(Game _game, Control _control) {
		
		if (screenSizeChanged) {
			screenSizeChanged = false;
			
			_game.calcScreenDimensions(getContext(), screenSizeChangedWidth, screenSizeChangedHeight, false);
		}
		if (surfaceHolder.getSurface().isValid()) {
			Canvas canvas = surfaceHolder.lockCanvas(null);
			if (canvas != null) {
				// Drawing errors are swallowed so that unlockCanvasAndPost always follows a
				// successful lockCanvas.
				try {
					draw(canvas, _game, _control);
				} catch (Exception e) {
				}
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
		drawComplete = true;
	}

	public void draw(Canvas canvas, Game _game, Control _control) {
		
		switch(_game.appMode) {
			case 1:
			case 2: {
				loadingGraphics.draw(this, _game, canvas);
				break;
			}
			case 3: {
				// gameMode 0 or below draws nothing; 1 to 49 draws the game only; 50 to 98 draws
				// the game with a menu over it; 99 and up draws the menu only. Click zones are
				// drawn once before and once after the menu.
				if (_game.gameMode > 0) {
					if (_game.gameMode < 99)
						gameGraphics.draw(this, _game, canvas, _control);
					_game.clickZoneGraphics.draw(canvas, _game, true);
					if (_game.gameMode >= 50)
						menuGraphics.draw(this, _game, canvas);
					_game.clickZoneGraphics.draw(canvas, _game, false);
				}
				break;
			}
		}
	}
	
	/**
	 * Draws the whole bitmap at its own pixel size; only the anchor point is scaled, and the
	 * anchor is subtracted in pixels of the bitmap.
	 */
	public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, Paint _paint, int position) {
		
		int sx = 0;
		int sy = position / 3 == 1 ? bitmap.getHeight() / 2 : position / 3 == 2 ? bitmap.getHeight() : 0;
		sx = position % 3 == 1 ? bitmap.getWidth() / 2 : position % 3 == 2 ? bitmap.getWidth() : 0;
		canvas.drawBitmap(bitmap, (x * zoom / 60) - sx, (y * zoom / 60) - sy, _paint);
	}
	
	/**
	 * Source rectangle and drawn size are both atlas units scaled by zoom/6, so one atlas unit
	 * equals 10 logical units and the slice keeps its proportions.
	 */
	public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int xOffset, int yOffset,
			int width, int height, Paint _paint, int position) {
		
		// Multiplying before dividing keeps precision: a width of 7 at zoom 45 gives 52, whereas 7
		// / 6 * 45 would give 45.
		width *= zoom;
		height *= zoom;
		width /= 6;
		height /= 6;
		xOffset *= zoom;
		yOffset *= zoom;
		xOffset /= 6;
		yOffset /= 6;
		int sx = 0;
		int sy = position / 3 == 1 ? height / 2 : position / 3 == 2 ? height : 0;
		sx = position % 3 == 1 ? width / 2 : position % 3 == 2 ? width : 0;
		x = (x * zoom / 60) - sx;
		y = (y * zoom / 60) - sy;
		canvas.drawBitmap(bitmap, new Rect(xOffset, yOffset, xOffset+width, yOffset+height),
			new Rect(x, y, x+width, y+height), _paint);
	}
	
	/**
	 * Destination size is in logical units (zoom/60) while the source slice is in atlas units
	 * (zoom/6), so the slice can be stretched to any box.
	 */
	public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height,
			int xOffset, int yOffset, int swidth, int sheight, Paint _paint, int position) {
		
		width *= zoom;
		height *= zoom;
		width /= 60;
		height /= 60;
		swidth *= zoom;
		sheight *= zoom;
		swidth /= 6;
		sheight /= 6;
		xOffset *= zoom;
		yOffset *= zoom;
		xOffset /= 6;
		yOffset /= 6;
		int sx = 0;
		int sy = position / 3 == 1 ? height / 2 : position / 3 == 2 ? height : 0;
		sx = position % 3 == 1 ? width / 2 : position % 3 == 2 ? width : 0;
		x = (x * zoom / 60) - sx;
		y = (y * zoom / 60) - sy;
		canvas.drawBitmap(bitmap, new Rect(xOffset, yOffset, xOffset + swidth, yOffset + sheight),
			new Rect(x, y, x + width, y + height), _paint);
	}
	
	/**
	 * Sizes and the source slice scale by _zoom, but the anchor point still scales by the zoom
	 * field.
	 */
	public void drawAltBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height,
			int xOffset, int yOffset, int swidth, int sheight, Paint _paint, int position, int _zoom) {
		
		width *= _zoom;
		height *= _zoom;
		width /= 60;
		height /= 60;
		swidth *= _zoom;
		sheight *= _zoom;
		swidth /= 6;
		sheight /= 6;
		xOffset *= _zoom;
		yOffset *= _zoom;
		xOffset /= 6;
		yOffset /= 6;
		int sx = 0;
		int sy = position / 3 == 1 ? height / 2 : position / 3 == 2 ? height : 0;
		sx = position % 3 == 1 ? width / 2 : position % 3 == 2 ? width : 0;
		x = (x * zoom / 60) - sx;
		y = (y * zoom / 60) - sy;
		canvas.drawBitmap(bitmap, new Rect(xOffset, yOffset, xOffset + swidth, yOffset + sheight),
			new Rect(x, y, x + width, y + height), _paint);
	}

	/**
	 * All four values are logical units scaled by zoom/60.
	 */
	public void drawRect(Canvas canvas, int x, int y, int width, int height, Paint _paint) {
		
		width *= zoom;
		height *= zoom;
		width /= 60;
		height /= 60;
		x *= zoom;
		y *= zoom;
		x /= 60;
		y /= 60;
		canvas.drawRect(x, y, x+width, y+height, _paint);
	}

	public int drawEngRusText(Canvas canvas, int lang, String textENG, String textRUS, int x, int y, int scale, int space,
			Paint _paint, int position) {
		if (lang == 0)
			return drawText(canvas, false, textENG, x, y, scale, space, _paint, position);
		else
			return drawText(canvas, false, textRUS, x, y, scale, space, _paint, position);
	}

	/**
	 * Returns the text width in logical units; with a null canvas it only measures. The first pass
	 * measures and shifts x for the anchor column; the second pass draws glyph by glyph.
	 */
	public int drawText(Canvas canvas, boolean big, String text, int x, int y, int scale, int space,
			Paint _paint, int position) {
		
		Bitmap image = fontMed;
		y += 30;
		int letter;
		// Without a canvas only the width is measured; otherwise a second pass draws the glyphs
		int count = canvas == null ? 1 : 2;
		// Keeps the requested row but forces the center column, because each glyph is placed by
		// its own center, x plus half its width.
		int ypos = position / 3 * 3 + 1;
		// Starting at -scale leaves out the gap after the last glyph: "Hi" with scale 30 measures
		// -30 + (160 + 30) + (40 + 30) = 230.
		int width = -scale;
		for (int j = 0; j < count; ++j) {
			for (int i = 0; i < text.length(); ++i) {
				// Map the character to its glyph index in the font atlas
				letter = text.charAt(i);
				// Digits map to 52 to 61, A to Z to 0 to 25, a to z to 26 to 51, Cyrillic capitals
				// to 73 to 104 and Cyrillic lowercase to 105 to 136; any other character not
				// listed becomes -1 and advances by space.
				if ((letter >= 48) && (letter <= 57)) {
					letter += 52;
					letter -= 48;
				}
				else if ((letter >= 65) && (letter <= 90))
					letter -= 65;
				else if ((letter >= 97) && (letter <= 122)) {
					letter += 26;
					letter -= 97;
				}
				else if ((letter >= 1040) && (letter <= 1071)) {
					letter += 73;
					letter -= 1040;
				}
				else if ((letter >= 1072) && (letter <= 1103)) {
					letter += 105;
					letter -= 1072;
				}
				else if (letter == '.')
					letter = 62;
				else if (letter == ',')
					letter = 63;
				else if (letter == ';')
					letter = 64;
				else if (letter == ':')
					letter = 65;
				else if (letter == '-')
					letter = 66;
				else if (letter == '+')
					letter = 67;
				else if (letter == '#')
					letter = 68;
				else if (letter == '!')
					letter = 69;
				else if (letter == '?')
					letter = 70;
				else if (letter == '\'')
					letter = 71;
				else if (letter == '$')
					letter = 72;
				else if (letter == '\u0451')
					letter = 137;
				else
					letter = -1;
				if (j == 0) {
					if (letter >= 0)
						width += ALPHABET_WIDTH[letter] * 10 + scale;
					else
						width += space + scale;
				}
				else if (j == 1) {
					if (letter >= 0) {
						// Atlas rows are 30 units high; the offset is reduced to its row. Index 26
						// starts at 612, so it is drawn from x 0, y 30 with a width of 630 - 612 =
						// 18.
						drawBitmap(canvas, image, x + ALPHABET_WIDTH[letter] * 5, y,
							ALPHABET_POSITIONS[letter] >= 2454 ? ALPHABET_POSITIONS[letter] - 2454 : ALPHABET_POSITIONS[letter] >= 1848 ?
							ALPHABET_POSITIONS[letter] - 1848 : ALPHABET_POSITIONS[letter] >= 1230 ? ALPHABET_POSITIONS[letter] - 1230 : ALPHABET_POSITIONS[letter] >= 612 ?
							ALPHABET_POSITIONS[letter] - 612 : ALPHABET_POSITIONS[letter],
							ALPHABET_POSITIONS[letter] >= 2454 ? 120 : ALPHABET_POSITIONS[letter] >= 1848 ? 90 : ALPHABET_POSITIONS[letter] >= 1230 ? 60 :
							ALPHABET_POSITIONS[letter] >= 612 ? 30 : 0, ALPHABET_POSITIONS[letter + 1] - ALPHABET_POSITIONS[letter], 30,
							_paint, ypos);
						x += ALPHABET_WIDTH[letter] * 10;
					}
					else {
						x += space;
					}
					x += scale;
				}
			}
			// After measuring, x moves left by half the width for centered text or by the full
			// width for right-aligned text; with the 230 above and position 4, that is 115.
			if (j == 0)
				x -= position % 3 == 1 ? width / 2 : position % 3 == 2 ? width : 0;
		}
		return width;
	}
	
	public void drawGameBackground(Canvas canvas, Game _game) {
		
		canvas.drawColor(BACKGROUND_COLORS[_game.backgroundColor]);
		// Centered horizontally and midway between screenHeight and cardHeight2.
		drawBitmap(canvas, gameBackground, _game.screenWidth / 2, (_game.screenHeight + _game.cardHeight2) / 2, null, 4);
	}

	public void drawMenuBackground(Canvas canvas, Game _game, int alpha) {
		
		int y = _game.screenHeight * 2 / 3;
		if (alpha == 255) {
			canvas.drawColor(BACKGROUND_COLORS[_game.backgroundColor]);
			drawBitmap(canvas, gameBackground, 500, y, null, 4);
		}
		else {
			// alpha must be 0 to 255 so that it fits the top byte; 128 gives 0x80 over the color's
			// RGB.
			colorPaint.setColor((alpha << 24) | (BACKGROUND_COLORS[_game.backgroundColor] & 0xFFFFFF));
			drawRect(canvas, 0, 0, _game.screenWidth, _game.screenHeight, colorPaint);
			// alphaPaint is shared and keeps this alpha after the call.
			alphaPaint.setAlpha(alpha);
			drawBitmap(canvas, gameBackground, 500, y, alphaPaint, 4);
		}
	}

	public void drawMenuBackground(Canvas canvas, Game _game) {
			
		drawMenuBackground(canvas, _game, 255);
	}

	public void drawDifficultyBackground(Canvas canvas, Game _game, int alpha) {
		
		int y = _game.screenHeight / 2 - 750;
		if (alpha == 255) {
			canvas.drawColor(BACKGROUND_COLORS[_game.backgroundColor]);
			drawBitmap(canvas, difficultyBackground, _game.screenWidth / 2, y, null, 4);
		}
		else {
			colorPaint.setColor((alpha << 24) | (BACKGROUND_COLORS[_game.backgroundColor] & 0xFFFFFF));
			drawRect(canvas, 0, 0, _game.screenWidth, _game.screenHeight, colorPaint);
			alphaPaint.setAlpha(alpha);
			// When alpha falls below 255 the image also rises: at alpha 0 it sits 255 * 7 = 1785
			// logical units higher.
			drawBitmap(canvas, difficultyBackground, _game.screenWidth / 2, y - (255 - alpha) * 7, alphaPaint, 4);
		}
	}

	public void drawDifficultyBackground(Canvas canvas, Game _game) {
			
		drawDifficultyBackground(canvas, _game, 255);
	}

	public void drawMainBackground(Canvas canvas, Game _game) {
		
		drawMainBackground(canvas, _game, 255);
	}
	
	public void drawEmptyBackground(Canvas canvas, Game _game, int alpha) {
		
		if (alpha == 255)
			canvas.drawColor(0xFF171717);
		else {
			colorPaint.setColor((alpha << 24) | 0x171717);
			drawRect(canvas, 0, 0, _game.screenWidth, _game.screenHeight, colorPaint);
		}
	}

	public void drawEmptyBackground(Canvas canvas, Game _game) {
			
		drawEmptyBackground(canvas, _game, 255);
	}

	public void drawMainBackground(Canvas canvas, Game _game, int alpha) {
		
		Paint paint = null;
		if (alpha == 255) {
			canvas.drawColor(0xFF171717);
		}
		else {
			colorPaint.setColor((alpha << 24) | 0x171717);
			drawRect(canvas, 0, 0, _game.screenWidth, _game.screenHeight, colorPaint);
			alphaPaint.setAlpha(alpha);
			paint = alphaPaint;
		}
		// About a third of the width, minus 200 logical units.
		int x = (int)(0.333f * _game.screenWidth) - 96 - 100 - 4;
		int y = 650;
		// The banner height is left out only while ads are on, so the layout centers in the space
		// above the banner.
		y = (_game.screenHeight - (_game.ads.adsEnabled ? _game.bannerHeight : 0)) / 2 - y + 150 * 7;
		// Four 96 by 66 slices of titleCards, at offsets 192, 0, 288 and 96, spread around x;
		// titleBackground sits 1050 units above them.
		drawBitmap(canvas, titleCards, x - 1570, y, 192, 0, 96, 66,	paint, 4);
		drawBitmap(canvas, titleCards, x - 330, y, 0, 0, 96, 66, paint, 4);
		drawBitmap(canvas, titleCards, x + 850, y, 288, 0, 96, 66, paint, 4);
		drawBitmap(canvas, titleCards, x + 1570, y, 96, 0, 96, 66, paint, 4);
		drawBitmap(canvas, titleBackground,	x, y - 150 * 7, paint, 4);
	}
	
	/**
	 * Stretches the whole bitmap into a canvasWidth by canvasHeight logical box; at zoom 60 a
	 * 100-wide box centered at x 500 spans pixels 450 to 550.
	 */
	public void drawCardBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int canvasWidth, int canvasHeight,
			Paint _paint, int position) {
		
		int yOffset = position / 3 == 1 ? canvasHeight / 2 : position / 3 == 2 ? canvasHeight : 0;
		int xOffset = position % 3 == 1 ? canvasWidth / 2 : position % 3 == 2 ? canvasWidth : 0;
		x = x * zoom / 60 - xOffset * zoom / 60;
		y = y * zoom / 60 - yOffset * zoom / 60;
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(x, y,
				x + canvasWidth * zoom / 60, y + canvasHeight * zoom / 60), _paint);
	}

	public void drawFinishBackground(Canvas canvas, Game _game) {
		
		canvas.drawColor(BACKGROUND_COLORS[_game.backgroundColor]);

		int y = (_game.screenHeight + _game.cardHeight2) / 2;

		// Repeats every 15 time units: for the first 5 the difficulty image bounces, and for the
		// other 10 the plain game background is shown.
		double angle = _game.finishTime % (3 * 5);
		if (angle > 5) {
			drawBitmap(canvas, gameBackground, _game.screenWidth / 2, y, null, 4);
		}
		else {
			angle /= 5;
			// Zero at both ends and 1300 at angle 2.5, where the image rises highest.
			double offset = Math.sin(angle * Math.PI) * 1300;
			y = (int)(y - offset);
			drawBitmap(canvas, difficultyBackground, _game.screenWidth / 2, y, null, 4);
		}

		String text = "Congratulations, You Won!";
		String textRU = "Поздравляю, Вы выиграли!";
		drawEngRusText(canvas, _game.language, text, textRU, _game.screenWidth / 2, (_game.screenHeight + _game.cardHeight2) / 2 - 1500, 30, 80, null, 4);
	}
}
