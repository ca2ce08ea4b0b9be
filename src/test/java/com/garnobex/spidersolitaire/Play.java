package com.garnobex.spidersolitaire;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: plays the phone's part for Main. It idles the main looper by the wall time elapsed
 * and draws the window every ~16 ms (which is what lets Main's timer go on), while it runs a
 * script: wait MS | tap X Y | drag X1 Y1 X2 Y2 | key back | key menu | shot NAME | restart |
 * dialog WORD | # ... It prints what the phone would show outside the game's view: dialogs, started
 * activities and Main finishing. A started activity comes in front of Main, which pauses until
 * `key back` closes it. Run: mvn -q test -Dtest=Play -Dplay.script=FILE -Dplay.out=DIR
 * [-Dplay.locale=ru]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Play {
    public ActivityController<Main> controller;
    public Main main;
    public Bitmap screen;
    public File out = new File(System.getProperty("play.out", "target/play"));
    private long lastFrame;
    private AlertDialog lastDialog;
    private boolean finishReported;
    public List<Intent> started = new ArrayList<>();

    @Test
    public void play() throws Exception {
        String script = System.getProperty("play.script");
        if (script == null) return;
        String locale = System.getProperty("play.locale");
        if (locale != null) RuntimeEnvironment.setQualifiers("+" + locale);
        start();
        BufferedReader reader = new BufferedReader(new FileReader(script));
        for (String line; (line = reader.readLine()) != null; ) {
            run(line.trim().split("\\s+"));
        }
        reader.close();
        destroy();
    }

    public void run(String[] c) throws Exception {
        switch (c[0]) {
            case "wait": frames(Long.parseLong(c[1])); break;
            case "tap": drag(Integer.parseInt(c[1]), Integer.parseInt(c[2]), Integer.parseInt(c[1]), Integer.parseInt(c[2])); break;
            case "drag": drag(Integer.parseInt(c[1]), Integer.parseInt(c[2]), Integer.parseInt(c[3]), Integer.parseInt(c[4])); break;
            case "key": key(c[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU); break;
            case "shot": shot(c[1]); break;
            case "restart": restart(); break;
            case "dialog": dialog(c[1]); break;
        }
    }

    public void start() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        lastFrame = System.currentTimeMillis();
        finishReported = false;
    }

    /** One frame: posted work runs for the time elapsed, then the display draws the window. */
    public void frame() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - lastFrame)));
        lastFrame = now;
        View decor = main.getWindow().getDecorView();
        if (screen == null) {
            screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(screen);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        decor.draw(canvas);
        report();
    }

    public void frames(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            frame();
            Thread.sleep(16);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs frames until the condition holds; false after timeoutMs. */
    public boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            frames(16);
        }
        return true;
    }

    /** Down, moves, up over about 300 ms (a tap when both ends are the same). */
    public void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        frames(60);
        for (int i = 1; i <= 8; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
            frames(30);
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
        frames(100);
    }

    private void touch(long down, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        main.dispatchTouchEvent(event);
        event.recycle();
    }

    public void key(int keyCode) throws InterruptedException {
        if (main.isPaused && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the activity in front, and Main comes back.
            until(() -> main.timerCancelled, 5000);
            controller.resume();
            frames(100);
            return;
        }
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frames(60);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(100);
    }

    /** Presses the button of the dialog on screen whose label, trimmed, is the word. */
    public void dialog(String word) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog != null && dialog.isShowing() ? dialog.getButton(which) : null;
            if (button != null && button.getText().toString().trim().equals(word)) button.performClick();
        }
        frames(100);
    }

    public void shot(String name) throws Exception {
        frame();
        out.mkdirs();
        FileOutputStream file = new FileOutputStream(new File(out, name + ".png"));
        screen.compress(Bitmap.CompressFormat.PNG, 100, file);
        file.close();
        System.out.println("shot: " + new File(out, name + ".png"));
    }

    /** The user leaves the app and comes back: a new Main in the same app. */
    public void restart() throws InterruptedException {
        if (!main.isPaused) controller.pause();
        until(() -> main.timerCancelled, 5000);
        destroy();
        start();
    }

    public void destroy() {
        controller.stop().destroy();
    }

    private void report() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
        }
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            started.add(intent);
            System.out.println("activity: " + intent.getAction() + " " + intent.getData()
                    + (intent.hasExtra(Intent.EXTRA_TEXT) ? " " + intent.getStringExtra(Intent.EXTRA_TEXT) : ""));
            // It comes in front: Main goes to the background, as on a phone.
            if (!main.isPaused) controller.pause();
        }
        if (main.isFinishing() && !finishReported) {
            finishReported = true;
            System.out.println("finish: Main");
        }
    }
}
