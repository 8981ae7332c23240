/*
 * Stores a display width and height, each set separately, zero until set.
 */
package com.LanmeRio.Objects;

public class DisplaySize {

	private int display_width,display_height;

	public void setDisplay_width(int display_width) {
		this.display_width = display_width;
	}

	public void setDisplay_height(int display_height) {
		this.display_height = display_height;
	}

}
