/*
 * Draws the two loading screens selected by appMode: 1 fades the splash bitmap in and out on white
 * according to loadingProgress, and 2 shows one slice of the loading bitmap on the dark
 * background.
 */
package com.garnobex.spidersolitaire;

import android.graphics.Canvas;
import android.graphics.Color;

public class LoadingGraphics {
	
	public void draw(Graphics view, Game _game, Canvas canvas) {
		
		switch(_game.appMode) {
			case 1: {
				
				canvas.drawColor(Color.rgb(0xFF, 0xFF, 0xFF));
				if (_game.loadingProgress < Game.LOADING_PROGRESS_ALPHA)
					view.alphaPaint.setAlpha(
						(int)(255 * _game.loadingProgress / Game.LOADING_PROGRESS_ALPHA));
				else if (_game.loadingProgress > (Game.LOADING_PROGRESS_END - Game.LOADING_PROGRESS_ALPHA))
					view.alphaPaint.setAlpha(
						(int)(255 * (Game.LOADING_PROGRESS_END - _game.loadingProgress) / Game.LOADING_PROGRESS_ALPHA));
				else
					view.alphaPaint.setAlpha(0xFF);
				view.drawBitmap(canvas, view.garnobex, _game.screenWidth / 2, _game.screenHeight / 2,
					view.alphaPaint, 4);
				break;
			}
			case 2: {

				view.drawEmptyBackground(canvas, _game);
				// Picks the atlas row by language: row 0 for language 0, otherwise the row at 30.
				view.drawBitmap(canvas, view.loading, _game.screenWidth / 2, _game.screenHeight / 2, 0,
					_game.language == 0 ? 0 : 30, 126, 30, null, 4);
				break;
			}
		}
	}
}
