/*
 * Controls the Android system bars of the game's Activity: the constructor creates a Handler and
 * registers a listener that puts the immersive fullscreen flags back whenever the status bar
 * reappears while game.hideNavBar is set. hideSystemUI and showSystemUI post their flag changes
 * through that Handler, so they run on the thread the Handler was created on, and both discard any
 * exception. new Handler() binds to the calling thread's Looper, so the constructor must run on a
 * thread that has one, and context must be an Activity because every path casts it.
 */
package com.garnobex.spidersolitaire;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class NavBar {

    public Context context;
    public Game game;
    public Handler handler;

    public NavBar(Context context, Game game) {
        this.context = context;
        this.game = game;
        handler = new Handler();
        setListener();
    }

    public void setListener()
    {
        final View decorView = ((Activity)context).getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                        // Acts only when the fullscreen flag has been cleared, as when bars are
                        // brought back; since the call below sets that flag, its own visibility
                        // change does not trigger it again.
                        if (game!=null && game.hideNavBar)
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                            {
                                // Sticky immersive mode lets bars revealed by a swipe hide again
                                // on their own.
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                    }
                });
    }

    public void hideSystemUI() {
        try {
            // Posting defers the change to the Handler's thread, so callers on other threads can
            // use this method.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                                        // hide nav bar
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                                        // hide status bar
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void showSystemUI() {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
