/*
 * Text span that draws and measures text with a typeface loaded from a font file, chosen by family
 * name. Three static tables are shared by all spans: fontNames and fontPaths list the fonts and
 * their files, and typefaceCache holds the loaded typefaces. The first constructor that finds the
 * cache empty fills it. After that, each span fixes its own typeface on first use in applyFont.
 */
package com.samsung.sdraw;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import java.util.ArrayList;
import java.util.HashMap;

class FontSpan extends TypefaceSpan {
	public Typeface typeface;
	public String family;
	public static HashMap<String,Typeface> typefaceCache = new HashMap<String,Typeface>();
	public static HashMap<String,String> fontPaths = new HashMap<String,String>();
	public static ArrayList<String> fontNames = new ArrayList<String>();
 
	public FontSpan(String familyName) {
		super(familyName);
		family = familyName;
		typeface = null;
 
		// Preloads only once; skipped when the cache already has entries or no names are listed.
		if (!typefaceCache.isEmpty() || fontNames.isEmpty()) return;
 
		for (String name : fontNames) {
			Typeface tf;
			try {
				tf = Typeface.createFromFile(fontPaths.get(name));
			} catch (Exception e) {
				tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
			typefaceCache.put(name, tf);
		}
	}
 
	/**
	 * A load failure caches sans-serif under the name, so later spans reuse the fallback without
	 * retrying. Styles the paint had but the typeface lacks are faked, e.g. an old bold-italic
	 * style on a plain face sets fake bold and a -0.25 skew.
	 */
	public final void applyFont(Paint paint, String fontName) {
		int oldStyle;
		Typeface old = null;
 
		if (typeface == null) {
			if (! typefaceCache.containsKey(fontName)) {
				try {
					typeface = Typeface.createFromFile(fontPaths.get(fontName));
				} catch (Exception x) {
					typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
				}
				typefaceCache.put(fontName, typeface);
			} else {
				typeface = typefaceCache.get(fontName);
			}
		}
 
		old = paint.getTypeface();
		oldStyle = 0;
		if (old != null) oldStyle = old.getStyle();
		paint.setTypeface(typeface);
		int needBold = oldStyle & (~typeface.getStyle());
		if ((needBold & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((needBold & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}
	}
 
	@Override
	public final int describeContents() {
		return super.describeContents();
	}
 
	@Override
	public final String getFamily() {
		return family != null ? family : "Sans serif";
	}
 
	@Override
	public final int getSpanTypeId() {
		return super.getSpanTypeId();
	}
 
	@Override
	public final void updateDrawState(TextPaint paint) {
		super.updateDrawState(paint);
		applyFont(paint, family);
	}
 
	@Override
	public final void updateMeasureState(TextPaint paint) {
		super.updateMeasureState(paint);
		applyFont(paint, family);
	}
 
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(family);
	}
}
