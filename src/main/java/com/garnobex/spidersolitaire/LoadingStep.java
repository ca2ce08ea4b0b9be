/*
 * Runs the loading screen one tick per call. A negative appMode starts a load: -1 enters mode 1
 * with basic graphics, and -2 enters mode 2 with second basic graphics. Both modes later load
 * global graphics, reinit sound and hand over to appMode 3 with switchMode set.
 */
package com.garnobex.spidersolitaire;

import android.content.Context;

public class LoadingStep {

	public void next(Context context, Game game, Loader loader, Control control ){

		game.idle = false;

		if( game.appMode==1 ||
			game.appMode==-1 ){
			if(game.appMode == -1){
				game.appMode = 1;
				game.loadingProgress = 0.0;
				game.globalResourcesLoaded = false;
				loader.loadBasicGraphics(context);
			}
			//update loadingProgress
			if( game.appMode==1 ){
				// Progress grows by the frame step, which Main's tick clamps to 0..2, so mode 1
				// loads at a pace tied to elapsed time.
				game.loadingProgress += game.step;
				if(game.globalResourcesLoaded==false && game.loadingProgress>=Game.LOADING_PROGRESS_LOAD){
					loader.loadGlobalGraphics(context);
					game.globalResourcesLoaded = true;
					game.sound.reinitSound(context);
				}
				//end load mode
				if(game.loadingProgress>=Game.LOADING_PROGRESS_END){
					loader.clearBasicGraphics();
					game.switchMode = true;
					game.appMode = 3;
					game.ads.setBlackColor();
					game.showBanner();
					game.startGame();
				}
			}
		}else if(		game.appMode==2 ||
				game.appMode==-2 ){
			if(game.appMode==-2){
				game.appMode = 2;
				game.globalResourcesLoaded = false;
				loader.loadSecondBasicGraphics(context);
				game.loadingProgress = 0.0;
			}else if( game.loadingProgress>=0.5 ){

				if( game.globalResourcesLoaded==true ) {
					loader.clearSecondBasicGraphics();
					game.switchMode = true;
					game.appMode = 3;
					game.switchGameMode(-Math.abs(game.gameMode));
				}else{
					loader.loadGlobalGraphics(context);
					game.globalResourcesLoaded = true;
					game.sound.reinitSound(context);
				}

			}else{
				game.loadingProgress = 1.0;
			}

		}

	}

}
