/*
 * Hosts the game and drives it from a timer thread. onCreate builds the shared objects and loads
 * options. Each resume sets a negative appMode so LoadingStep reloads resources, then schedules a
 * tick that measures frame time, runs Step.next and requests a redraw. Pausing only sets a flag;
 * the next tick frees graphics and sounds, saves the game for some modes and cancels itself. Touch
 * and key handlers write Control's underscore fields, and control.getMouse(step) is called at the
 * start of each tick.
 */
package com.garnobex.spidersolitaire;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.garnobex.spidersolitaire.ads.Ads;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {
	
	public Graphics  graphics;
	public Control   control;
	public Game      game;
	public Sound     sound;
	public Step      step;
	public Loader    loader;
	public Ads ads;

	public Context context;

	        public boolean hardwareAccelerator;

	public Timer    timer;
	public boolean  isPaused;
	
	public boolean  timerCancelled;

	public long     tickTime;
	public long     lastTickTime;

	@Override
		public void onPause(){
		onPauseGame();
		super.onPause();		
	}
	

	
	@Override
		public void onDestroy(){

		super.onDestroy();
		
		// Cancelling the timer stops later ticks, including one that would run the pause cleanup.
		if(timer!=null)timer.cancel();

		if(game!=null){
			// For these two modes the saved continue state is removed rather than kept.
			if(game.gameMode == 100 || game.gameMode == 111 ) {
				loader.clearContinueState(context);
			}
		}

		// References are dropped only after the tick has already run its pause cleanup and
		// cancelled itself.
		if(timerCancelled){
			graphics = null;
			step = null;
			control = null;
			sound = null;
			game = null;
			loader = null;
		}



	}
	
    @Override
        public void onCreate(Bundle savedInstanceState) {
    		
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags
		(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN |
        		android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN |
        		android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);

        context = this;

        hardwareAccelerator = true;
        // hardwareAccelerator is always true here, so each tick redraws through postInvalidate
        // rather than redrawView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        try{
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		}catch(Exception e){}

		graphics = new Graphics(this);
		ads = new Ads( context );
		step = new Step();
		control = new Control();
		sound = new Sound(this);
		game = new Game(this, control, sound, graphics, ads, this );
		loader = new Loader(graphics, sound, game);
		game.setGlobal(context, loader, control);
		graphics.setGlobal( game, control );



//-----------------------------------------------------

		loader.loadGameOptions( context );

		
		try{
			game.heapSize=Runtime.getRuntime().maxMemory();	
		}catch(Exception e){
			game.heapSize=24;
		}
	
		// A volume of 0 or below turns sound off while still passing the volume to Sound.
		game.sound.soundEnable = !(game.soundVolume<=0);	
		game.sound.setVolume(game.soundVolume);
		game.sound.reinitSound(context);	

		game.setLanguage(this);


		setContentView( ads.initMainView( context, graphics, game, this ) );

		timer = new Timer();
		isPaused = false;

	}
	
    @Override
		public void onResume(){
    	
        super.onResume();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    	onResumeGame();
    	
	}

	public boolean screenshotPause;
	
	public void onResumeGame(){
		
		if(game.navBar!=null && game.hideNavBar) game.navBar.hideSystemUI();

		isPaused = false;
		game.needRedrawAfterPause = true;
		
		// Mode 101 ends the activity on resume instead of restarting a loop.
		if(game.appMode == 101 ){			
			finish();
			return;
		}

		control.resetControl();
		
		screenshotPause = false;
		graphics.drawComplete = true;

		// Modes 100, 1 and -1 restart the first loading path (mode 1, which then starts a new
		// game); every other mode takes the second path, which returns to the current game.
		if( game.appMode == 100 || 
			game.appMode == 1 ||
			game.appMode == -1){
			game.appMode = -1;
		}else{
			game.appMode = -2;
		}
		
		
    	tickTime = System.currentTimeMillis();
		
    	timerCancelled = false;
    	
    	// The period is 1000/60, which is 16 ms in integer math.
    	timer.schedule( new TimerTask() {
    		@Override
    			public void run() {  
    			// A tick is skipped while the last frame is still drawing, and tickTime is left
    			// unchanged. The next step then covers the whole gap. A paused app may never draw
    			// that frame, so the pause below is still seen.
    			if(! graphics.drawComplete && !isPaused)return;
    			
    			lastTickTime=tickTime;
				tickTime =System.currentTimeMillis();
				
				//screenshotPause
				if(screenshotPause){
					screenshotPause = false;
					try{Thread.sleep(2000);}catch(InterruptedException e){}
				}		
				
				// Cleanup runs here on the timer thread rather than in onPause, so no tick can be
				// using resources while they are freed.
				if(isPaused==true){

					loader.clearOtherGraphics();

					loader.clearGlobalGraphics();

					loader.clearLocalGraphics();

					loader.clearBasicGraphics();
					loader.clearSecondBasicGraphics();

					sound.stopMusic();

					sound.clearGlobalSounds();
					

					cancel();

					if( game!=null ){
						// Only these game modes save a continue state; onDestroy clears it for
						// modes 100 and 111.
						if (game.gameMode == 1 ||
								game.gameMode == 123 ||
								game.gameMode == 121 ||
								game.gameMode == 102 ||
								game.gameMode == 104 ||
								game.gameMode == 105 ||
								game.gameMode == 109) {
							loader.saveContinueStatusGame(context);
						}
					}

					timerCancelled = true;
					return;
				}
					    	
				game.step4 = game.step3;
				game.step3 = game.step2;
				game.step2 = game.step1;
				game.step1 = game.step;
				// frame time in units of 50 ms
				game.step = (tickTime - lastTickTime)/50.0;
				
				// fps1 uses the unclamped step: a 16 ms gap gives step 0.32 and fps1 62.5. fps
				// averages the last three values. The step is then clamped to 0..2, so one tick
				// never advances more than 100 ms of game time.
				game.fps3 = game.fps2;
				game.fps2 = game.fps1;
				if(game.step>0 ){
					game.fps1 = 20.0/ game.step;
				}
				game.fps = (game.fps1 + game.fps2 + game.fps3) / 3;
				if (game.step > 2) game.step = 2;
				if (game.step < 0) game.step = 0;
				
				
				
				control.getMouse(game.step);
				step.next(Main.this, this, context, game, control, loader, sound); // animation, change

				// After a resume, every tick counts as busy and redraws until some touch input
				// arrives.
				if(game.needRedrawAfterPause)game.idle = false;
				if(control.mouseMode!=Control.MOUSE_NONE)game.needRedrawAfterPause = false;
				
				// A frame is drawn only if this or the previous tick was busy, so one extra frame
				// follows the change to idle. No frame is drawn on a mode switch or for a negative
				// gameMode, and none starts while the last draw has not finished.
				if(game.switchMode==false && ( game.idle==false || game.previousIdle==false ) ){
					if(game.gameMode >= 0){
						if(graphics.drawComplete){
							graphics.drawComplete = false;
						if(hardwareAccelerator) graphics.postInvalidate();
						else graphics.redrawView(game, control); // draw
						}
					}
				}
				
				if(control.mouseMode==Control.MOUSE_UP){
					game.clickZone.startSelectedId = -1;
				}

				// Cleared at the end of every tick, so switchMode set during Step.next suppresses
				// drawing for that tick only.
				game.switchMode = false;

			}
    		}, 0 , 1000/60);
	}
	
	public void onPauseGame(){
		
		sound.stopMusic();
		
		isPaused = true;
		
	}
	
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent msg){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			control._keyBack = true;
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_MENU){
			control._keyMenu = true;
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
		public boolean onKeyUp(int keyCode, KeyEvent msg){
		
		if(control==null)return super.onKeyUp(keyCode, msg);

		if(keyCode==KeyEvent.KEYCODE_BACK){
			control._keyBack = false;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			control._keyMenu = false;
			return true;
		
		}
		return super.onKeyUp(keyCode, msg);
	}
	
	@Override
		public boolean onTouchEvent(MotionEvent  event){
		super.onTouchEvent(event);
		checkClick( event );
		return false;
	}

	public final void checkClick(MotionEvent event){

		if(control==null)return;

		final int  x, y;
		
		// Screen pixels are scaled by 60/zoom into game units: with zoom 120, pixel 600 becomes
		// 300.
		x = (int)(event.getX()*60f/game.zoom  );
		y = (int)(event.getY()*60f/game.zoom  );


		// A move is recorded only when nextTouchEvents is true. Each handled event clears the
		// flag, so at most one move is taken until it is set again.
		if(event.getAction()==MotionEvent.ACTION_MOVE)
			if(control.nextTouchEvents){

				control._mouseMode = Control.MOUSE_MOVE;
				control._mouseDX = x - control._mouseX;
				control._mouseDY = y - control._mouseY;
				control._mouseX = x;
				control._mouseY = y;
				control.nextTouchEvents = false;
			}

		if(event.getAction()==MotionEvent.ACTION_UP){

			control._mouseMode = Control.MOUSE_UP;
			control._mouseDX = x - control._mouseX;
			control._mouseDY = y - control._mouseY;
			control._mouseX = x;
			control._mouseY = y;
			control.nextTouchEvents = false;
		}

		if(event.getAction()==MotionEvent.ACTION_DOWN){

			control._mouseMode = Control.MOUSE_DOWN ;
			control._mouseX = x;
			control._mouseY = y;
			control._mouseStartX = x;
			control._mouseStartY = y;
			control._mouseDX = 0;
			control._mouseDY = 0;
			control.nextTouchEvents = false;
		}
	}
	
	public void exit(){	    		
		finish();		
	}
}
