/*
 * Width-height pairs for the preview sizes the camera code chooses from, plus helpers over a
 * camera's supported size list. pickPreviewSize turns the list into a bit mask of the known sizes.
 * It returns the smallest supported size at least as big as the request, or a fallback when none
 * is.
 */
package com.valvirex.module.call.camera;

import android.hardware.Camera;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.List;

public class Resolution {
	public static final Resolution NONE = new Resolution(0, 0);
	public static final Resolution P180 = new Resolution(320, 180);
	public static final Resolution P240 = new Resolution(320, 240);
	public static final Resolution P360 = new Resolution(640, 360);
	public static final Resolution P480 = new Resolution(640, 480);
	public static final Resolution P720 = new Resolution(1280, 720);

	private final static Logger2 logger = LoggerManager
			.getLogger("Resolution");

	public final int width;
	public final int height;

	public Resolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * True when this size covers the given one in both dimensions, e.g. P480 fits 640x360.
	 */
	public boolean fits(int width, int height) {
		return this.width >= width && this.height >= height;
	}

	/**
	 * Bit 4 is 1280x720, 3 is 640x480, 2 is 640x360, 1 is 320x240 and 0 is 320x180; other sizes
	 * add nothing.
	 */
	private static int supportedSizeMask(List<Camera.Size> sizeList) {
		int mask = 0;

		for (Camera.Size size : sizeList) {
			if (size.width == P720.width && size.height == P720.height) {
				mask |= (1 << 4);
			} else if (size.width == P480.width && size.height == P480.height) {
				mask |= (1 << 3);
			} else if (size.width == P360.width && size.height == P360.height) {
				mask |= (1 << 2);
			} else if (size.width == P240.width && size.height == P240.height) {
				mask |= (1 << 1);
			} else if (size.width == P180.width && size.height == P180.height) {
				mask |= (1 << 0);
			}
		}

		logger.debug("getSupportedCameraSize: " + mask);

		return mask;
	}

	/**
	 * Takes the smallest of 320x240, 640x360 and 640x480 whose bit is set, else P720 whether or
	 * not it is listed.
	 */
	private static Resolution pickFallback(int mask) {
		if ((mask & (1 << 1)) > 0) {
			return P240;
		}

		if ((mask & (1 << 2)) > 0) {
			return P360;
		}

		if ((mask & (1 << 3)) > 0) {
			return P480;
		}

		return P720;
	}

	public static Resolution pickPreviewSize(List<Camera.Size> sizeList,
			int width, int height) {
		// E.g. a 640x360 request with only 640x480 and 1280x720 listed: the mask is 8+16 = 24,
		// P360 is not set, and P480 is set and fits, so P480 is returned.
		int mask = supportedSizeMask(sizeList);

		if ((mask & (1 << 0)) > 0 && P180.fits(width, height)) {
			return P180;
		}

		if ((mask & (1 << 1)) > 1 && P240.fits(width, height)) {
			return P240;
		}

		if ((mask & (1 << 2)) > 1 && P360.fits(width, height)) {
			return P360;
		}

		if ((mask & (1 << 3)) > 1 && P480.fits(width, height)) {
			return P480;
		}

		if ((mask & (1 << 4)) > 1 && P720.fits(width, height)) {
			return P720;
		}

		return pickFallback(mask);
	}

	public static boolean containsSize(List<Camera.Size> sizeList, int width,
			int height) {
		for (Camera.Size size : sizeList) {
			if (size.width == width && size.height == height) {
				return true;
			}
		}

		return false;
	}
}
