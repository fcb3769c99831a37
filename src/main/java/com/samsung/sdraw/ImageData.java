package com.samsung.sdraw;

import java.util.Arrays;

/**
 * The small pictures the colour palette and colour picker decode from bytes. The device SDK's own
 * pictures cannot be had, so these are plain placeholders drawn for this build: a selection frame,
 * a cell outline, a checkerboard for the transparent cell and a ring for the picker thumb.
 */
public final class ImageData {
	public static final class ImageResources {
		/** Placeholder: orange frame drawn around the selected cell (112-byte PNG, zero-padded to the length the view decodes). */
		public static final byte[] selectionFrame = Arrays.copyOf(new byte[] {
			-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 32, 0, 0, 0, 32,
			8, 6, 0, 0, 0, 115, 122, 122, -12, 0, 0, 0, 55, 73, 68, 65, 84, 120, -38, -19, -41, -79, 17, 0,
			48, 8, 2, 64, -10, -97, -62, 77, 77, -99, 5, -44, -30, -71, -93, -96, -5, -106, 116, -91, 55, 27, -128, 111,
			12, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -32, 46, -64, 55, -36, -24, 3, 87, -65, -114, -10,
			73, -72, 65, 98, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
		}, 830);

		/** Placeholder: dark outline drawn over every cell (109-byte PNG, zero-padded to the length the view decodes). */
		public static final byte[] cellFrame = Arrays.copyOf(new byte[] {
			-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 32, 0, 0, 0, 32,
			8, 6, 0, 0, 0, 115, 122, 122, -12, 0, 0, 0, 52, 73, 68, 65, 84, 120, -38, -19, -50, -63, 13, 0,
			48, 12, 2, -79, -20, -64, -2, -77, -90, 82, -105, 32, 15, 35, 29, 111, 79, -110, 109, 54, -1, 74, 3, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -72, 3, 104, -10, 0, 30, 6, -105, 33, -105, 115, 47,
			-16, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
		}, 592);

		/** Placeholder: grey and white checkerboard for the transparent cell (119-byte PNG, zero-padded to the length the view decodes). */
		public static final byte[] transparentCell = Arrays.copyOf(new byte[] {
			-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 32, 0, 0, 0, 32,
			8, 6, 0, 0, 0, 115, 122, 122, -12, 0, 0, 0, 62, 73, 68, 65, 84, 120, -38, -19, -44, -79, 13, 0,
			32, 12, 3, -80, -2, 127, 91, 126, -126, 15, -24, -128, 80, 7, 28, -87, 99, 21, 79, -87, -43, 36, -55, -15,
			110, -1, 11, 0, 0, 96, 28, -16, -70, -96, 11, 0, 0, -64, 60, -64, 18, 2, 0, 0, 88, 66, 0, -128,
			-17, 1, 27, 78, 94, -66, -45, -83, -109, -10, 83, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
		}, 1357);

		/** Placeholder: ring that marks the picked colour (130-byte PNG, zero-padded to the length the view decodes). */
		public static final byte[] pickerThumb = Arrays.copyOf(new byte[] {
			-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 20, 0, 0, 0, 20,
			8, 6, 0, 0, 0, -115, -119, 29, 13, 0, 0, 0, 73, 73, 68, 65, 84, 120, -38, 99, 96, -96, 23, -8,
			79, 0, 80, -51, 32, -110, 12, 70, 83, -120, 23, 19, 52, 20, -113, 97, 24, 74, -119, 50, 20, -117, 97, 4,
			67, 7, -39, 80, 74, 13, -61, 111, 40, -83, 13, 36, 59, -123, -115, 26, 56, -104, 99, -103, -22, 9, -101, 38,
			89, -113, -22, -123, 3, 77, -118, 47, -102, 20, -80, -108, 2, 0, 58, 122, -38, 52, -22, -103, 31, -118, 0, 0,
			0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
		}, 339);
	}
}
