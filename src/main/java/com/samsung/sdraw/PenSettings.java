/*
 * Keeps thickness, colour and alpha in six slots, one per pen type: 0 Solid, 1 Brush, 2 Pencil, 3
 * highlighter, 4 eraser, 5 Zenbrush, as mapped by typeToIndex and indexToType. Setters clamp
 * values, write the selected or given slot, and notify the listener. The listener must be a
 * CanvasView.CanvasSettingsListener for the casts to succeed. Only the highlighter slot keeps an
 * alpha below 255.
 */
package com.samsung.sdraw;

import android.graphics.Color;

public final class PenSettings {
	public static final int DEFAULT_COLOR = Color.argb(254, 19, 19, 19);
	public PenSettingsListener listener;
	
	public int[] thicknesses;
	public int[] colors;
	public int[] alphas;
	public int[] argbColors;
	public int selectedIndex;
	public int eraserSize;
	
	public PenSettings()
	{
		this.thicknesses = new int[6];
		this.colors = new int[6];
		this.alphas = new int[6];
		this.argbColors = new int[6];
		this.resetDefaults();
	}

	public PenSettings(int value)
	{
		this();
	}

	public final void resetDefaults()
	{
		// Slot 4 is skipped here, so thicknesses[4] follows eraserSize only after setEraserSize or
		// a thickness setter runs.
		this.thicknesses[5] = 8;
		this.thicknesses[2] = 8;
		this.thicknesses[1] = 8;
		this.thicknesses[0] = 8;
		this.thicknesses[3] = 24;
		
		this.colors[5] = DEFAULT_COLOR;
		this.colors[3] = DEFAULT_COLOR;
		this.colors[2] = DEFAULT_COLOR;
		this.colors[1] = DEFAULT_COLOR;
		this.colors[0] = DEFAULT_COLOR;
		
		// Same rgb as DEFAULT_COLOR with the alpha byte forced to 255, so alpha 254 becomes 255.
		int argbColor = DEFAULT_COLOR;
		argbColor &= 0x00FFFFFF;
		argbColor |= 0xFF000000;
		
		this.argbColors[0] = argbColor;
		this.argbColors[1] = argbColor;
		this.argbColors[2] = argbColor;
		this.argbColors[3] = argbColor;
		this.argbColors[5] = argbColor;
		
		this.alphas[5] = 255;
		this.alphas[2] = 255;
		this.alphas[1] = 255;
		this.alphas[0] = 255;
		this.alphas[3] = 130;
		
		this.eraserSize = 30;
	}

	public static int typeToIndex(StrokeSprite.Type type) {
		// Any type not matched below falls back to slot 0.
		int index = 0;
		if(type == StrokeSprite.Type.Solid) {
			index = 0;
		} else if(type == StrokeSprite.Type.Hightlighter) {
			index = 3;
		} else if(type == StrokeSprite.Type.Brush) {
			index = 1;
		} else if(type == StrokeSprite.Type.Pencil) {
			index = 2;
		} else if(type == StrokeSprite.Type.Eraser) {
			index = 4;
		} else if(type == StrokeSprite.Type.Zenbrush) {
			index = 5;
		}

		return index;
	}

	public static StrokeSprite.Type indexToType(int index) {
		// Index 0 and any index outside 1..5 give Solid.
		StrokeSprite.Type type = StrokeSprite.Type.Solid;
		switch(index) {
			case 2:
				type = StrokeSprite.Type.Pencil;
				break;
			case 3:
				type = StrokeSprite.Type.Hightlighter;
				break;
			case 1:
				type = StrokeSprite.Type.Brush;
				break;
			case 4:
				type = StrokeSprite.Type.Eraser;
				break;
			case 5:
				type = StrokeSprite.Type.Zenbrush;
		}

		return type;
	}

	public final void setArgbColor(int color) {
		this.argbColors[this.selectedIndex] = color;
	}

	public final int getAlpha() {
		return this.alphas[this.selectedIndex];
	}

	public final int getAlphaAt(int index) {
		// Out-of-range indexes and the eraser slot 4 read slot 0 instead.
		if(index < 0 || index > 5 || index == 4) {
			index = 0;
		}

		return this.alphas[index];
	}

	public final int getArgb() {
		// Alpha goes in the top byte, e.g. alpha 130 with colour 0x131313 gives 0x82131313.
		return this.alphas[this.selectedIndex] << 24 | 16777215 & this.colors[this.selectedIndex];
	}

	public final int getColor() {
		return 16777215 & this.colors[this.selectedIndex];
	}

	public final int getColorAt(int index) {
		if(index < 0 || index > 5 || index == 4) {
			index = 0;
		}

		return 16777215 & this.colors[index];
	}

	public final int getThickness() {
		return this.thicknesses[this.selectedIndex];
	}

	public final int getThicknessAt(int index) {
		// Unlike the alpha and colour getters, this one can read slot 4, because the eraser has a
		// thickness.
		if(index < 0 || index > 5) {
			index = 0;
		}

		return this.thicknesses[index];
	}

	public final void setEraserSize(int size) {
		// Clamped to 1..69, so 0 becomes 1 and 80 becomes 69, then mirrored into thicknesses[4].
		if(1 > size) {
			size = 1;
		} else if(size > 69) {
			size = 69;
		}

		this.eraserSize = size;
		this.thicknesses[4] = this.eraserSize;
		CanvasView.CanvasSettingsListener settingsListener;
		if((settingsListener = (CanvasView.CanvasSettingsListener)this.listener) != null) {
			settingsListener.onEraserSizeChanged();
		}
	}

	public final void setAlpha(int alpha) {
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 255)
			alpha = 255;

		// only the highlighter keeps a custom alpha
		alpha = this.selectedIndex == 3 ? alpha : 255;
		// For example, setAlpha(100) stores 100 on slot 3 but 255 on slot 1.
		this.alphas[this.selectedIndex] = alpha;
		CanvasView.CanvasSettingsListener settingsListener;
		if ((settingsListener = (CanvasView.CanvasSettingsListener)this.listener) != null) {
			settingsListener.onAlphaChanged();
		}
	}

	public final void setAlphaAt(int index, int alpha) {
		if (index < 0 || index > 5 || index == 4)
			index = 0;

		if (alpha < 0)
			alpha = 0;
		else if (alpha > 255)
			alpha = 255;

		// Same rule as setAlpha, applied after index 4 and out-of-range indexes are redirected to
		// slot 0.
		alpha = index == 3 ? alpha : 255;
		this.alphas[index] = alpha;
		CanvasView.CanvasSettingsListener settingsListener;
		if ((settingsListener = (CanvasView.CanvasSettingsListener)this.listener) != null) {
			settingsListener.onAlphaChanged();
		}
	}

	public final void setColor(int color) {
		this.colors[this.selectedIndex] = 16777215 & color;
		// argbColors keeps its own alpha while the rgb is unchanged, and a new rgb replaces it
		// with an opaque colour. For example, 0x80112233 stays for 0x112233 but becomes 0xFF445566
		// for 0x445566.
		if((16777215 & this.argbColors[this.selectedIndex]) != (16777215 & color)) {
			this.argbColors[this.selectedIndex] = 16777215 & color | -16777216;
		}

		CanvasView.CanvasSettingsListener settingsListener;
		if((settingsListener = (CanvasView.CanvasSettingsListener)this.listener) != null) {
			settingsListener.onColorChanged();
		}

	}

	public final void setSelectedIndex(int index) {
		if (index < 0 || index > 5) {
			index = 0;
		}

		this.selectedIndex = index;
		CanvasView.CanvasSettingsListener settingsListener;
		if ((settingsListener = (CanvasView.CanvasSettingsListener)this.listener) != null) {
			// Passes the new slot to the canvas view as its stroke type, then repaints through its
			// engine when one exists.
			CanvasView.setStrokeType(settingsListener.canvasView, index);
			CanvasSettingHost host;
			if ((host = settingsListener.canvasView.engine) != null) {
				host.invalidateView();
			}
		}
	}

	public final void setThickness(int thickness) {
		// The eraser slot 4 is capped at 69 and the others at 72, so 70 stores 69 on slot 4 but 70
		// on slot 1.
		if(thickness < 1) {
			this.thicknesses[this.selectedIndex] = 1;
		} else if(thickness > 72 && this.selectedIndex != 4) {
			this.thicknesses[this.selectedIndex] = 72;
		} else if(thickness > 69 && this.selectedIndex == 4) {
			this.thicknesses[this.selectedIndex] = 69;
		} else {
			this.thicknesses[this.selectedIndex] = thickness;
		}

		CanvasView.CanvasSettingsListener settingsListener;
		if((settingsListener = (CanvasView.CanvasSettingsListener)this.listener) != null) {
			settingsListener.onThicknessChanged();
		}

	}

	public final void setThicknessAt(int index, int thickness) {
		// Out-of-range indexes fall back to slot 0 before the same clamping as setThickness.
		if(index < 0 || index > 5) {
			index = 0;
		}

		if(thickness < 1) {
			this.thicknesses[index] = 1;
		} else if(thickness > 72 && index != 4) {
			this.thicknesses[index] = 72;
		} else if(thickness > 69 && index == 4) {
			this.thicknesses[index] = 69;
		} else {
			this.thicknesses[index] = thickness;
		}

		CanvasView.CanvasSettingsListener settingsListener;
		if((settingsListener = (CanvasView.CanvasSettingsListener)this.listener) != null) {
			settingsListener.onThicknessChanged();
		}

	}

	public interface PenSettingsListener {
	}
}
