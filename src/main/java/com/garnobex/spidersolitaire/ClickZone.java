/*
 * Holds up to 16 rectangular hit zones that are rebuilt as the screen is laid out: `reset` empties
 * them, and each `addZone` checks the pointer against its zone at once and returns the selected id
 * so far. A zone is selected only when the press began inside a zone with the same id, which
 * `startSelectedId` records and `reset` keeps. Any pointer activity clears `game.idle`.
 */
package com.garnobex.spidersolitaire;

import android.graphics.Rect;

public class ClickZone {
	public static int MAX_CLICK_ZONES = 16;
	public Rect[] zone = new Rect[MAX_CLICK_ZONES];
	public int[] id = new int[MAX_CLICK_ZONES];
	public int[] x = new int[MAX_CLICK_ZONES];
	public int[] y = new int[MAX_CLICK_ZONES];
	public int count;
	public int selectedId;
	/**
	 * The id under the last `MOUSE_DOWN`; it survives `reset`, so a drag that started elsewhere
	 * selects nothing.
	 */
	public int startSelectedId;
	/**
	 * Horizontal offset of the pointer from the centre of the zone it is over.
	 */
	public int clickX;
	public Game game;
	public ClickZone(Control control, Game game) {	
		this.game = game;
		reset(control);
		startSelectedId = -1;
	}	
	
	public void reset(Control control) {
		this.count = 0;
		this.selectedId = -1;
		clickX = 0;
	}	
	
	public int addZone(Control control, int id, int x, int y, int hx, int hy) {
		// Returns -1 without adding a zone when all slots are used.
		if (count >= MAX_CLICK_ZONES) return -1;
		// `hx` and `hy` are half-sizes, each padded by 10 px.
		hx += 10;
		hy += 10;
		Rect rect = new Rect(x - hx, y - hy, x + hx , y + hy);
		this.x[count] = x;
		this.y[count] = y;
		this.id[count] = id;
		this.zone[count] = rect;
		selectedId = checkClick(control, count);
		count++;
		return selectedId;
	}
	
	public int checkClick(Control control, int i) {
		if (control.mouseMode != Control.MOUSE_NONE) {
			game.idle = false;
			if (zone[i].contains(control.mouseX, control.mouseY)) {
				if (control.mouseMode == Control.MOUSE_DOWN) {
					startSelectedId = id[i];					
				}
				if (startSelectedId == id[i]) {
					selectedId = id[i];
				}
				clickX = control.mouseX - x[i];
			}
		}
		// Stays unchanged when this zone is not hit.
		return selectedId;
	}
	
	/**
	 * The size of the button zone grows with the free width `right` beside the banner. Example:
	 * width 3000 and banner 250 give 250 * 32 / 5 = 1600, so `right` is 700, `x` is 350 and the
	 * smallest tier (id 400) is used.
	 */
	public int addBackButton(Control control) {
		int right = (game.screenWidth - (game.bannerHeight * 32)/5 )/2;
		int x = right/2;
		if (x >= 800) x = 800;
		int y = game.screenHeight - game.bannerHeight/2;
		if (y > game.screenHeight - 240) y = game.screenHeight - 240;
		int res = -1; 
		if (right >= 1600) {
			addZone(control, 402, x , y, 700, 280); 
			res = addZone(control, 402, x, y + 500, 700, 280) ; 
			// The second zone, 500 px lower, is checked and its result returned, but its slot is
			// released for the next `addZone`.
			count--; 
		} else 
		if (right >= 1200) {
			addZone(control, 401, x , y, 600, 280); 
			res = addZone(control, 401, x, y + 500, 700, 280) ; 
			count--; 
		} else {
			addZone(control, 400, x , y, 400, 280); 
			res = addZone(control, 400, x, y + 500, 700, 280) ; 
			count--; 
		}	
		return res;
	}
}
