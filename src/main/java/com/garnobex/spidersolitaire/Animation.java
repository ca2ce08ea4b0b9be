/*
 * Runs one card animation at a time on a Spider solitaire board. Each start method sets the kind,
 * a countdown `time` and the endpoints, and several of them first take cards out of the game's
 * grid or stock (into `hand` or a stock slot) so `draw` can show them in flight instead. `next` is
 * called per frame and subtracts `game.step * speed`. When `time` reaches zero it disables the
 * animation and applies the real board change through `Game`. `draw` reads the same fields, so it
 * only makes sense after a start call. An undo-open-card animation can chain into an undo move or
 * undo solve through `afterMode`.
 */
package com.garnobex.spidersolitaire;

import android.graphics.Canvas;

public class Animation {
	/**
	 * Length of the solve and pass animations; card starts are staggered over the first three
	 * quarters of it.
	 */
	private static final int SOLVE_COLUMN_TIME = 16;
	/**
	 * Flight or flip time of a single card inside the staggered animations, and the length of the
	 * open and undo-open flips.
	 */
	private static final int GRAVITY_COLUMN_TIME = 4;
	
	/**
	 * Set by every start method and cleared by `next` once `time` runs out.
	 */
	public boolean enabled = false;
	public int kind;
	public static final int ANIM_PASS_CARDS = 0;
	public static final int ANIM_RETURN_COLUMN =1;
	public static final int ANIM_SOLVE_COLUMN = 2;
	public static final int ANIM_OPEN_CARD = 3;
	public static final int ANIM_GRAVITY_COLUMN=4;
	public static final int ANIM_UNDO_MOVE_COLUMN = 11;
	public static final int ANIM_UNDO_SOLVE_COLUMN = 12;
	public static final int ANIM_UNDO_OPEN_CARD = 13;
	public static final int ANIM_UNDO_PASS_CARDS = 10;
	/**
	 * Remaining time; `next` counts it down to zero or below.
	 */
	public double time;
	/**
	 * Start (x1, y1) and target (x2, y2) pixel positions for moving a group of cards.
	 */
	public int x1, y1, x2, y2;
	public int column;
	/**
	 * In the open kinds this is a 1-based card value (drawn as `cards[openCard - 1]`). In the
	 * solve kinds it is the base index of thirteen consecutive bitmaps, and `solveColumn` gets
	 * `openCard + 12`.
	 */
	public byte openCard;
	public double speed;
	public int afterMode;
	public int afterSrcPos;
	public int afterDstPos;
	public int srcPos;		
	/**
	 * Starting duration of a distance-based move, kept so `draw` can turn the remaining `time`
	 * into a 0..1 progress.
	 */
	public double timeReturnColumn;
	public Sound sound;
	
	public Animation(Sound sound) {
		this.sound = sound;
		setSpeed(2);
	}
	
	/**
	 * `i` must be 0..3. A larger factor makes `time` run out sooner: index 0 ends in one frame,
	 * index 2 (the constructor's default) is 1, and index 3 is slower than normal.
	 */
	public void setSpeed(int i) {
		// speed factor per setting; the first one practically skips animations
		double[] sp = {1048576, 1.75, 1, 0.60};
		speed = sp[i];
	}

	
	/**
	 * `dstPos` and `srcPos` are grid indices: column = pos % columns, row = pos / columns. The
	 * cards from `dstPos` to the bottom of that column move into `hand` and fly back to the bottom
	 * of the source column. Example with 10 columns: `dstPos` 43 is column 3, row 4; if that
	 * column is 7 high, `handSize` is 3.
	 */
	public void startUndoMoveColumn(Game game, int srcPos, int dstPos) {
		this.afterSrcPos = srcPos;
		this.afterDstPos = dstPos;
		kind = ANIM_UNDO_MOVE_COLUMN;
		enabled = true;
		game.handSize = game.getHeightOfColumn(dstPos % game.columns) - dstPos / game.columns;
		for (int i = 0; i < game.handSize; i++) {		
			game.hand[i] = game.grid[dstPos + i * game.columns];
			// Cleared cells keep the lifted cards from also being drawn in place.
			game.grid[dstPos + i * game.columns] = 0;
		}		
		column = dstPos % game.columns;
		x1 = game.gridLeft + (int)(game.columnStep * column);		
		int cl = game.getHeightOfCloseColumn(column);
		// The y position of a column end is the closed cards at `closeRowStep` spacing plus the
		// open cards at that column's `rowSteps`. It is computed after the cells were cleared.
		y1 = (int) (game.gridTop + cl * game.closeRowStep + game.rowSteps[column] * (game.getHeightOfColumn(column) - cl));
		column = srcPos % game.columns;
		x2 = game.gridLeft + (int)(game.columnStep * column);
		cl = game.getHeightOfCloseColumn(column);
		y2 = (int) (game.gridTop + cl * game.closeRowStep + game.rowSteps[column] * (game.getHeightOfColumn(column) - cl));	
		// Duration is the fourth root of the pixel distance times 4/50, so long moves take only
		// slightly longer. Example: distance 625 gives root 5, so time is 0.4.
		timeReturnColumn = time = Math.sqrt(Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2))) * 4 / 50.0;
	}
	
	
	
	/**
	 * The thirteen cards come back from the solved pile onto `column`.
	 */
	public void startUndoSolveColumn(Game game, int column) {
		sound.play(sound.sndDealInv);
		kind = ANIM_UNDO_SOLVE_COLUMN;
		enabled = true;
		time = SOLVE_COLUMN_TIME;
		// Decremented before reading, so the index points at the last solved entry, and `draw`
		// places the pile at that count.
		game.solvedColumns--;
		// Stored value minus 12 gives the base bitmap index again. Example: stored 25 gives
		// `openCard` 13, and `draw` uses indices 13..25.
		openCard = (byte)(game.solved[game.solvedColumns] + 1 - 13);		
		this.column = column;
	}
	
	/**
	 * The bottom card of each column goes back into the stock slots past `stockSize`, column i at
	 * `stockSize + columns - 1 - i`. This is the same slot `draw` reads for column i. `stockSize`
	 * itself is left unchanged here.
	 */
	public void startUndoPassCards(Game game) {
		sound.play(sound.sndDealInv);
		kind = ANIM_UNDO_PASS_CARDS;
		enabled = true;
		time = SOLVE_COLUMN_TIME;
		for (int i = 0; i < game.columns; i++) {
			int y = game.getHeightOfColumn(i) - 1;
			int srcPos = i + y * game.columns;
			x1 = srcPos;
			game.stock[game.stockSize + game.columns - 1 - i] = game.grid[srcPos];
			game.grid[srcPos] = 0;			
		}
	}
	
	/**
	 * Hides the card at `srcPos` so it can be drawn flipping face-down. `afterMode` and its
	 * positions pick the undo animation that follows it.
	 */
	public void startUndoOpenCard(Game game, int srcPos, int afterMode,  int afterSrcPos, int afterDstPos) {
		sound.play(sound.sndOpenInv);
		kind = ANIM_UNDO_OPEN_CARD;
		enabled = true;
		time = GRAVITY_COLUMN_TIME;
		this.afterMode = afterMode;
		this.afterSrcPos = afterSrcPos;
		this.afterDstPos = afterDstPos;
		column = srcPos % game.columns;
		this.srcPos = srcPos;
		this.openCard = game.grid[srcPos];
		game.grid[srcPos] = 0;
	}
	
	public void startPassCards(Game game) {
		kind = ANIM_PASS_CARDS;
		enabled = true;
		time = SOLVE_COLUMN_TIME;
		// Lowering `stockSize` first makes the slots `stockSize..stockSize+columns-1` the dealt
		// cards that `draw` reads. `passCards` then applies the deal when the time runs out.
		game.stockSize -= game.columns;
	}
	
	/**
	 * Flies the held `hand` from its drag position to the end of `column`, with the same duration
	 * formula as an undo move.
	 */
	public void startReturnColumn(Game game, int column) {
		this.kind = ANIM_RETURN_COLUMN;
		enabled = true;
		this.x1 = game.handX;
		this.y1 = game.handY;
		this.x2 = game.gridLeft + (int)(game.columnStep * column);
		int cl = game.getHeightOfCloseColumn(column);
		this.y2 = (int) (game.gridTop + cl * game.closeRowStep + game.rowSteps[column] * (game.getHeightOfColumn(column) - cl));
		double f = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		time = Math.sqrt(Math.sqrt(f)) * 4 / 50.0;
		timeReturnColumn = time;
		this.column = column;
	}
	
	public void startSolveColumn(int column, byte openCard) {
		this.kind = ANIM_SOLVE_COLUMN;
		enabled = true;
		time = SOLVE_COLUMN_TIME;
		this.column = column;
		this.openCard = openCard;
		sound.play(sound.sndSolve);
	}	
	
	/**
	 * Same flight as a return, but it finishes through `setCardsFromHandToColumn` and keeps
	 * `needCheckHints` set.
	 */
	public void startGravityColumn(Game game, int column) {
		kind = ANIM_GRAVITY_COLUMN;
		enabled = true;
		time = GRAVITY_COLUMN_TIME;
		x1 = game.handX;
		y1 = game.handY;
		x2 = game.gridLeft + (int)(game.columnStep * column);
		int cl = game.getHeightOfCloseColumn(column);
		y2 = (int) (game.gridTop + cl * game.closeRowStep + game.rowSteps[column] * (game.getHeightOfColumn(column) - cl));
		double f = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		time = Math.sqrt(Math.sqrt(f)) * 4 / 50.0;
		timeReturnColumn = time;
		this.column = column;
	}
	
	/**
	 * Takes the bottom card of `column` and stores its absolute value. `next` writes it back
	 * positive, and the undo writes it back negative, so the sign in the grid separates the two
	 * faces.
	 */
	public void startOpenCard(Game game, int column) {
		sound.play(sound.sndOpen);
		kind = ANIM_OPEN_CARD;
		enabled = true;
		time = GRAVITY_COLUMN_TIME;
		this.column = column;
		int y = column + game.columns * (game.getHeightOfColumn(column) - 1);
		openCard = (byte)Math.abs(game.grid[y]);
		game.grid[y] = 0;
	}
	
	public void next(Game game) {
		if (kind == ANIM_PASS_CARDS) {
			// The deal sound plays only on the first frame, while `time` still exactly equals its
			// start value.
			if (time == SOLVE_COLUMN_TIME) {
				sound.play(sound.sndDeal);
			}
		}
		time -= game.step * speed;
		if (time <= 0) {
			enabled = false;
			game.needCheckHints = true;
			if (kind == ANIM_PASS_CARDS) {
				game.passCards();
			} else if (kind == ANIM_RETURN_COLUMN ) {
				game.returnCardsFromHandToColumn(column);
				// A returned column changes nothing, so it cancels the hint check set just above.
				game.needCheckHints = false;
				sound.play(sound.sndPut);
			} else if (kind == ANIM_GRAVITY_COLUMN) {
				game.setCardsFromHandToColumn(column);
				sound.play(sound.sndPut);
			} else if (kind == ANIM_SOLVE_COLUMN) {
				game.solveColumn(column, (byte)((openCard + 13) - 1));
			} else if (kind == ANIM_OPEN_CARD) {
				// The cell was cleared at the start, so the column height now points at the freed
				// row.
				game.grid[column + game.columns * game.getHeightOfColumn(column)] = openCard;
				game.checkSolvedColumns();
			} else if (kind == ANIM_UNDO_OPEN_CARD) {
				game.grid[column + game.columns * game.getHeightOfColumn(column)] = (byte)-openCard;
				// The chained start overwrites `kind` and `time` and re-enables the animation.
				if (afterMode == ANIM_UNDO_MOVE_COLUMN) {
					startUndoMoveColumn(game, afterSrcPos, afterDstPos);
				} else if (afterMode == ANIM_UNDO_SOLVE_COLUMN) {
					startUndoSolveColumn(game, afterSrcPos);
				}
			} else if (kind == ANIM_UNDO_MOVE_COLUMN) {
				game.undoMoveColumn(afterSrcPos, afterDstPos);
				sound.play(sound.sndPut);
			} else if (kind == ANIM_UNDO_SOLVE_COLUMN) {
				game.undoSolveColumn(column, openCard);
			} else if (kind == ANIM_UNDO_PASS_CARDS) {
				game.undoPass();
			}
				
		} 
	}
	
	public void draw(Graphics gr, Canvas canvas, Game game) {
		double middleTime;
		if (kind == ANIM_SOLVE_COLUMN) {
			int cl = game.getHeightOfCloseColumn(column);
			int cardX = game.gridLeft + (int)(game.columnStep * column);
			int cardY;
			int stockX = game.gridLeft + (int)(game.stockStep * game.solvedColumns);
			int stockY = game.stockTop;
			boolean stockDone = false;
			// Card i starts at i * 16 * 0.75 / 12 = i and flies for 4 units, so card 0 (drawn
			// lowest, 12 rows past the column end) leaves first. At elapsed time 5, card 0 has
			// landed, cards 1..5 are in flight and 6..12 still sit in the column.
			for (int i = 12; i >= 0; i--) {
				double startTime = i * SOLVE_COLUMN_TIME * 0.75 / 12.0;
				double endTime = startTime + GRAVITY_COLUMN_TIME;
				double nowTime = SOLVE_COLUMN_TIME - time;
				cardY = (int) (game.gridTop + cl * game.closeRowStep + (game.getHeightOfColumn(column) - cl + (13 - i - 1)) * game.rowSteps[column]);
				if (nowTime < startTime) {
					gr.drawBitmap(canvas, gr.cards[openCard + i], cardX, cardY, null, 1);
				} else 
				if (nowTime <= endTime) {
					double k = (nowTime - startTime) / (endTime - startTime);
					double cy = (cardY + (stockY - cardY) * k + game.cardHeight2);
					gr.drawBitmap(canvas, gr.cards[openCard + i], (int) (cardX + (stockX - cardX) * k), (int) cy, null, 4);
				} else {
					// Landed cards share one spot on the pile, so only the first one met, the
					// highest index, is drawn.
					if (!stockDone) { 		
						gr.drawBitmap(canvas, gr.cards[openCard + i], stockX, stockY, null, 1);
						stockDone = true;
					}
				}
			}
		} else if (kind == ANIM_PASS_CARDS) {
			int y = game.stockTop;
			// Position of the stock pile: back from `gridRight` by one `stockStep` per deal still
			// left in the stock.
			int x = game.gridRight - (int)(game.stockSize / game.columns * game.stockStep);
			boolean done = false;
			for (int i = game.columns - 1; i >= 0; i--) {
				// Column starts are spread over 12 units. With 10 columns, column i starts at
				// about 1.33 * i.
				double startTime = i * SOLVE_COLUMN_TIME * 0.75 / (game.columns - 1);
				double endTime = startTime + GRAVITY_COLUMN_TIME;
				double nowTime = SOLVE_COLUMN_TIME - time;
				int cardX = game.gridLeft + (int)(game.columnStep * i);
				int cl = game.getHeightOfCloseColumn(i);
				int cardY = (int) (game.gridTop + cl * game.closeRowStep + game.rowSteps[i] * (game.getHeightOfColumn(i) - cl));
				int openCard = game.stock[game.stockSize + game.columns - i - 1] - 1;
				
				if (nowTime < startTime) {
					if (!done) {
						gr.drawBitmap(canvas, gr.backCards[game.backCardColor], x, game.stockTop, null, 1);
					}
					done = true;
				} else if (nowTime <= endTime) {
					double k = (nowTime - startTime) / (endTime - startTime);
					double cx = (x + (cardX - x) * k);
					double cy = (y + (cardY - y) * k + game.cardHeight2);
					// Card height shrinks to zero at the middle of the flight and grows back, as a
					// flip. For example, k = 0.25 gives half the card height. The back shows
					// before the middle and the face after it.
					double rotate = Math.abs(k - 0.5);
					int h = (int)(game.cardHeight * 2 * rotate);
					middleTime = (startTime + endTime)/2.0;
					if (nowTime <= middleTime) {
						gr.drawCardBitmap(canvas, gr.backCards[game.backCardColor], (int) cx, (int) cy, game.cardWidth, h, null, 4);
					} else {
						gr.drawCardBitmap(canvas, gr.cards[openCard], (int) cx, (int) cy, game.cardWidth, h, null, 4);
					}
				} else {
					gr.drawBitmap(canvas, gr.cards[openCard], cardX, cardY, null, 1);
				}
			}			
		} else if (kind == ANIM_RETURN_COLUMN || kind == ANIM_GRAVITY_COLUMN) {
			// Progress from 0 to 1 as `time` falls from `timeReturnColumn` to 0.
			double k = (timeReturnColumn - time)/timeReturnColumn;
			double x = x1 + (x2 - x1) * k;
			double y = y1 + (y2 - y1) * k;
			for (int i = 0; i < game.handSize; i++) {
				gr.drawBitmap(canvas, gr.cards[game.hand[i] - 1], (int) x, ((int) y + (int)(game.rowStep * i)), null, 1);	
			}
		} else if (kind == ANIM_OPEN_CARD) {
			double x = game.gridLeft + (int)(game.columnStep * column);
			double y = game.gridTop + game.getHeightOfCloseColumn(column) * game.closeRowStep + game.cardHeight2;
			// k runs 0 to 1 over the flip.
			double k = (GRAVITY_COLUMN_TIME - time)/GRAVITY_COLUMN_TIME;
			double rotate = Math.abs(k - 0.5);
			int h = (int)(game.cardHeight * 2 * rotate);
			if (k <= 0.5) {
				gr.drawCardBitmap(canvas, gr.backCards[game.backCardColor], (int) x, (int) y, game.cardWidth, h, null, 4);
			} else {
				gr.drawCardBitmap(canvas, gr.cards[openCard - 1], (int) x, (int) y, game.cardWidth, h, null, 4);
			}
		} else if (kind == ANIM_UNDO_OPEN_CARD) {
			double x = game.gridLeft + (int)(game.columnStep * column);
			double y = game.gridTop + game.getHeightOfCloseColumn(column) * game.closeRowStep + game.cardHeight2;
			double k = (GRAVITY_COLUMN_TIME - time)/GRAVITY_COLUMN_TIME;
			double rotate = Math.abs(k - 0.5);
			int h = (int)(game.cardHeight * 2 * rotate);
			// Reverse of the open flip: face first, then back.
			if (k <= 0.5) {
				gr.drawCardBitmap(canvas, gr.cards[openCard - 1], (int) x, (int) y, game.cardWidth, h, null, 4);
			} else {
				gr.drawCardBitmap(canvas, gr.backCards[game.backCardColor], (int) x, (int) y, game.cardWidth, h, null, 4);
			}
		} else if (kind == ANIM_UNDO_MOVE_COLUMN) {
			double k = (timeReturnColumn - time)/timeReturnColumn;
			double x = x1 + (x2 - x1) * k;
			double y = y1 + (y2 - y1) * k;
			for (int i = 0; i < game.handSize; i++) {
				gr.drawBitmap(canvas, gr.cards[game.hand[i] - 1], (int) x, ((int) y + (int)(game.rowStep * i)), null, 1);	
			}
		} else if (kind == ANIM_UNDO_SOLVE_COLUMN) {
			int cl = game.getHeightOfCloseColumn(column);
			int cardX = game.gridLeft + (int)(game.columnStep * column);
			int cardY;
			int stockX = game.gridLeft + (int)(game.stockStep * game.solvedColumns);
			int stockY = game.stockTop;
			boolean stockDone = false;
			for (int i = 12; i >= 0; i--) {
				double startTime = i * SOLVE_COLUMN_TIME * 0.75 / 12.0;
				double endTime = startTime + GRAVITY_COLUMN_TIME;
				// Uses the remaining time rather than the elapsed time, so the solve sequence runs
				// backwards. At the start every card is on the pile, and the highest index returns
				// to the column first.
				double nowTime = time;
				cardY = (int) (game.gridTop + cl * game.closeRowStep + (game.getHeightOfColumn(column) - cl + (13 - i - 1)) * game.rowSteps[column]);
				
				if (nowTime < startTime) {		
					gr.drawBitmap(canvas, gr.cards[openCard + i], cardX , cardY, null, 1);
					continue;
				}
				
				if (nowTime <= endTime) {
					
					double k = (nowTime - startTime) / (endTime - startTime);
					double cardY2 = (cardY + (stockY - cardY) * k + game.cardHeight2);
					gr.drawBitmap(canvas, gr.cards[openCard + i], (int) (cardX + (stockX - cardX) * k), (int) cardY2, null, 4);
					continue;
				} else {
					if (!stockDone) { 	
						gr.drawBitmap(canvas, gr.cards[openCard + i], stockX, stockY, null, 1);					
						stockDone = true;
					}
					continue;
				} 
				
				
			}			
		} else if (kind == ANIM_UNDO_PASS_CARDS) {
			int y = game.stockTop;
			int x = game.gridRight - (int)(game.stockSize / game.columns * game.stockStep);
			boolean done = false;
			for (int i = game.columns - 1; i >= 0; i--) {
				double startTime = i * SOLVE_COLUMN_TIME * 0.75 / (game.columns - 1);
				double endTime = startTime + GRAVITY_COLUMN_TIME;
				// Remaining time again, so the deal plays in reverse, from the columns back to the
				// stock.
				double nowTime = time;
				
				int cardX = game.gridLeft + (int)(game.columnStep * i);
				int cl = game.getHeightOfCloseColumn(i);
				int cardY = (int) (game.gridTop + cl * game.closeRowStep + game.rowSteps[i] * (game.getHeightOfColumn(i) - cl));
				int openCard = game.stock[game.stockSize + game.columns - i - 1] - 1;
				
				if (nowTime < startTime) {
					if (!done) {
						gr.drawBitmap(canvas, gr.backCards[game.backCardColor], x, game.stockTop, null, 1);
					}
					done = true;
				} else if (nowTime <= endTime) {
					double k = (nowTime - startTime) / (endTime - startTime);
					double cx = (x + (cardX - x) * k);
					double cy = (y + (cardY - y) * k + game.cardHeight2);
					double rotate = Math.abs(k - 0.5);
					int h = (int)(game.cardHeight * 2 * rotate);
					middleTime = (startTime + endTime)/2.0;
					if (nowTime <= middleTime) {
						gr.drawCardBitmap(canvas, gr.backCards[game.backCardColor], (int) cx, (int) cy, game.cardWidth, h, null, 4);
					} else {
						gr.drawCardBitmap(canvas, gr.cards[openCard], (int) cx, (int) cy, game.cardWidth, h, null, 4);
					}
				} else {
					gr.drawBitmap(canvas, gr.cards[openCard], cardX, cardY, null, 1);
				}
			}			
		}
	}
}
