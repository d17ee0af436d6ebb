/*
 * Stand-in for com.esafirm.imagepicker.model.Image (the android-image-picker library, not served
 * by any registry): a picked image, as a file on this device.
 */
package com.esafirm.imagepicker.model;

/**
 * Only the path is kept; the library's Image also has an id and a name.
 */
public class Image {

	private final String path;

	public Image(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
