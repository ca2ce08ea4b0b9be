/*
 * Buffers touch and key input so the game reads one steady snapshot per frame. Input is staged in
 * the underscore-prefixed fields. Each getMouse(time) call copies them into the unprefixed fields,
 * shifts the last four positions into mouseX1..4/mouseY1..4, and advances the staged mode so that
 * a DOWN becomes MOVE and an UP becomes NONE for the next call. It also derives click, long-click
 * and drag offsets. Key flags are latched for exactly one call and then cleared. resetControl,
 * also run by the constructor, sets every field it names to zero, false or MOUSE_NONE, with
 * nextTouchEvents true.
 */
package com.garnobex.spidersolitaire;

/**
 * Handling mouse operations and built-in key events
 */
public class Control {
    public boolean nextTouchEvents;
    public int mouseOldMode;
    public int mouseMode;
    public int mouseX;
    public int mouseY;
    public int mouseDX;
    public int mouseDY;
    public int mouseCDX;
    public int mouseCDY;
    public int _mouseMode;
    public int _mouseX;
    public int _mouseY;
    public int _mouseStartX;
    public int _mouseStartY;
    public int _mouseDX;
    public int _mouseDY;
    public int _mouseCDX;
    public int _mouseCDY;
    public boolean mouseNoMoving;
    public boolean mouseNoMovingX;
    public boolean mouseNoMovingY;
    public int mouseStartX;
    public int mouseStartY;
    public int mouseX1;
    public int mouseX2;
    public int mouseX3;
    public int mouseX4;
    public int mouseY1;
    public int mouseY2;
    public int mouseY3;
    public int mouseY4;
    public double longClickStartTime;
    public boolean longClick;
    public boolean mouseClick;
    public boolean keyBack;
    public boolean keyMenu;
    public boolean _keyBack;
    public boolean _keyMenu;

    // events description
    public static int MOUSE_NONE = 0;
    public static int MOUSE_UP = 1;
    public static int MOUSE_DOWN = 2;
    public static int MOUSE_MOVE = 3;
    /**
     * Equals MOUSE_DOWN, so a test of mouseMode >= MOUSE_DOWN_OR_MOVE holds for both DOWN and
     * MOVE.
     */
    public static int MOUSE_DOWN_OR_MOVE = 2;

    /**
     * Distance from the press point, on either axis, at which a press stops counting as a click.
     */
    public static int CLICK_ZONE_LIMIT = 150;
    /**
     * Total of the time arguments passed to getMouse that a press must last to raise longClick.
     */
    public static int LONGCLICK_TIME = 10;


    public Control() {
        resetControl();
    }

    public void resetControl() {
        nextTouchEvents = true;
        mouseMode = MOUSE_NONE;
        mouseOldMode = MOUSE_NONE;
        mouseX = 0;
        mouseY = 0;
        mouseDX = 0;
        mouseDY = 0;
        mouseCDX = 0;
        mouseCDY = 0;

        _mouseMode = MOUSE_NONE;
        _mouseX = 0;
        _mouseY = 0;
        _mouseDX = 0;
        _mouseDY = 0;
        _mouseCDX = 0;
        _mouseCDY = 0;

        _mouseStartX = 0;
        _mouseStartY = 0;

        mouseNoMoving = false;
        mouseNoMovingX = false;
        mouseNoMovingY = false;
        longClick = false;
        keyBack = false;
        keyMenu = false;

        _keyBack = false;
        _keyMenu = false;

        mouseX1 = 0;
        mouseX2 = 0;
        mouseX3 = 0;
        mouseX4 = 0;
        mouseY1 = 0;
        mouseY2 = 0;
        mouseY3 = 0;
        mouseY4 = 0;

        longClickStartTime = 0;
    }

    public void getMouse(double time) {
        // Shift the position history: the previous snapshot becomes mouseX1/mouseY1 and the oldest
        // one is dropped.
        mouseX4 = mouseX3;
        mouseX3 = mouseX2;
        mouseX2 = mouseX1;
        mouseX1 = mouseX;

        mouseY4 = mouseY3;
        mouseY3 = mouseY2;
        mouseY2 = mouseY1;
        mouseY1 = mouseY;

        mouseX = _mouseX;
        mouseY = _mouseY;
        mouseStartX = _mouseStartX;
        mouseStartY = _mouseStartY;
        mouseDX = _mouseDX;
        mouseDY = _mouseDY;
        mouseOldMode = mouseMode;
        mouseMode = _mouseMode;
        // A new press rearms all three no-movement flags; they only turn false later and stay
        // false until the next DOWN.
        if (mouseMode == MOUSE_DOWN) {
            mouseNoMoving = true;
            mouseNoMovingX = true;
            mouseNoMovingY = true;
        }
        // A single DOWN or UP is reported for just one call: DOWN, then MOVE on every later call
        // until an UP arrives, then NONE.
        if (mouseMode == MOUSE_UP) {
            _mouseMode = MOUSE_NONE;
        } else if (mouseMode == MOUSE_DOWN) {
            _mouseMode = MOUSE_MOVE;
        }
        if (mouseNoMoving) {
            // Example: start (100,100), now (180,260): |dy| = 160 >= 150, so mouseNoMoving and
            // mouseNoMovingY drop while mouseNoMovingX stays true.
            if (Math.abs(mouseX - mouseStartX) >= CLICK_ZONE_LIMIT || Math.abs(mouseY - mouseStartY) >= CLICK_ZONE_LIMIT) {
                mouseNoMoving = false;
            }
        }
        if (mouseNoMovingX) {
            if (Math.abs(mouseX - mouseStartX) >= CLICK_ZONE_LIMIT) {
                mouseNoMovingX = false;
            }
        }
        if (mouseNoMovingY) {
            if (Math.abs(mouseY - mouseStartY) >= CLICK_ZONE_LIMIT) {
                mouseNoMovingY = false;
            }
        }
        // A click is a release that never left the click zone since its press.
        mouseClick = mouseNoMoving && mouseMode == MOUSE_UP;
        // Inside the zone the offset is measured from the press point; once outside, the per-call
        // delta is used instead.
        if (mouseNoMoving) {
            mouseCDX = mouseX - mouseStartX;
            mouseCDY = mouseY - mouseStartY;
        } else {
            mouseCDX = mouseDX;
            mouseCDY = mouseDY;
        }
        // Clearing the staged deltas makes the next call report only motion staged after this one.
        _mouseDX = 0;
        _mouseDY = 0;
        nextTouchEvents = true;

        // Counts while pressed or moving; with time 1 per call, longClick is true on the 10th call
        // and the counter restarts, so a held press fires again every 10 units.
        if (mouseMode >= MOUSE_DOWN_OR_MOVE) {
            longClickStartTime = longClickStartTime + time;
        } else {
            longClickStartTime = 0;
        }
        longClick = false;
        if (longClickStartTime >= LONGCLICK_TIME) {
            longClickStartTime = 0;
            longClick = true;
        }

        // Key presses are delivered once, then cleared.
        keyBack = _keyBack;
        keyMenu = _keyMenu;
        _keyBack = false;
        _keyMenu = false;
    }
}
