/*
 * Builds the picker body: a fixed-size ColorWheel beside a column of labelled RGB, opacity and HSV
 * seek bars, plus a row of ten recent-color swatches when a recent file is given. The wheel, the
 * bars and the swatches each change the color through their own listener, and that listener
 * refreshes the other controls, while setColor refreshes all labels and bars at once. Bars set
 * from code report fromUser as false, and both bar listeners act only on user drags, so refreshing
 * one group never feeds back into another. The current color lives in the wheel's paint, not in
 * the bars.
 */
package app.ui.colordialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.m0;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.reflect.p_2;

import common.CollectionHelper;
import udk.android.reader.env.LibConfiguration;
import app.android.util.IOUtil;
import app.android.util.SystemUtil;

public final class ColorPanel extends LinearLayout {
   public TextView alphaLabel;
   public TextView blueLabel;
   public SeekBar blueSeekBar;
   public ColorWheel colorWheel;
   /**
    * When null, no recent row is built and getRecentColors returns null; otherwise the file is
    * read here and rewritten by ColorSelectListener on each confirmed color.
    */
   public File recentFile;
   public TextView redLabel;
   public SeekBar redSeekBar;
   public TextView greenLabel;
   public SeekBar greenSeekBar;
   public TextView hueLabel;
   public SeekBar hueSeekBar;
   public TextView saturationLabel;
   public SeekBar saturationSeekBar;
   public TextView brightnessLabel;
   public SeekBar brightnessSeekBar;
   /**
    * Stays null when recentFile is null.
    */
   public LinearLayout recentLayout;
   public SeekBar alphaSeekBar;

   public ColorPanel(Context context, ColorSelectListener listener, int initialColor, int alpha, File recentFile) {
      super(context);
      this.recentFile = recentFile;
      // Five dip, used both as the panel padding and as the gap between the wheel and the slider
      // column.
      int p = SystemUtil.dipToPixel(context, 5);
      this.setOrientation(VERTICAL);
      this.setPadding(p, p, p, p);
      this.setGravity(Gravity.LEFT);
      LinearLayout container = new LinearLayout(context);
      container.setGravity(Gravity.CENTER_VERTICAL);
      // In these LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so this row spans the
      // panel's width.
      this.addView(container, new LinearLayout.LayoutParams(-1, -2));
      this.colorWheel = new ColorWheel(context, listener, initialColor, alpha);
      this.colorWheel.setOnChangingListener(new PanelRefresher(this));
      // Weight 0 keeps the wheel at its own fixed measure, while the slider column below has
      // weight 1 and takes all remaining width.
      LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(-2, -2);
      wheelParams.weight = 0.0F;
      container.addView(this.colorWheel, wheelParams);
      // One listener of each kind serves every bar in its group; each reads all bars of the group
      // again rather than only the bar that moved.
      RgbSeekBarListener rgbListener = new RgbSeekBarListener(this);
      HsvSeekBarListener hsvListener = new HsvSeekBarListener(this);
      LinearLayout sliders = new LinearLayout(context);
      sliders.setPadding(p, 0, 0, 0);
      sliders.setOrientation(VERTICAL);
      LinearLayout.LayoutParams slidersParams = new LinearLayout.LayoutParams(-1, -2);
      slidersParams.weight = 1.0F;
      container.addView(sliders, slidersParams);
      this.redLabel = new TextView(context);
      this.redLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
      LinearLayout.LayoutParams redLabelParams = new LinearLayout.LayoutParams(-2, -2);
      sliders.addView(this.redLabel, redLabelParams);
      this.redSeekBar = new SeekBar(context);
      // Red, green, blue and opacity bars run 0..255, one step per channel value.
      this.redSeekBar.setMax(255);
      this.redSeekBar.setOnSeekBarChangeListener(rgbListener);
      LinearLayout.LayoutParams redSeekParams = new LinearLayout.LayoutParams(-1, -2);
      sliders.addView(this.redSeekBar, redSeekParams);
      this.greenLabel = new TextView(context);
      this.greenLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
      LinearLayout.LayoutParams greenLabelParams = new LinearLayout.LayoutParams(-2, -2);
      sliders.addView(this.greenLabel, greenLabelParams);
      this.greenSeekBar = new SeekBar(context);
      this.greenSeekBar.setMax(255);
      this.greenSeekBar.setOnSeekBarChangeListener(rgbListener);
      LinearLayout.LayoutParams greenSeekParams = new LinearLayout.LayoutParams(-1, -2);
      sliders.addView(this.greenSeekBar, greenSeekParams);
      this.blueLabel = new TextView(context);
      this.blueLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
      LinearLayout.LayoutParams blueLabelParams = new LinearLayout.LayoutParams(-2, -2);
      sliders.addView(this.blueLabel, blueLabelParams);
      this.blueSeekBar = new SeekBar(context);
      this.blueSeekBar.setMax(255);
      this.blueSeekBar.setOnSeekBarChangeListener(rgbListener);
      LinearLayout.LayoutParams blueSeekParams = new LinearLayout.LayoutParams(-1, -2);
      sliders.addView(this.blueSeekBar, blueSeekParams);
      this.alphaLabel = new TextView(context);
      this.alphaLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
      LinearLayout.LayoutParams alphaLabelParams = new LinearLayout.LayoutParams(-2, -2);
      sliders.addView(this.alphaLabel, alphaLabelParams);
      this.alphaSeekBar = new SeekBar(context);
      this.alphaSeekBar.setMax(255);
      // Opacity uses the RGB listener, so an opacity drag rebuilds the full ARGB color from all
      // four bars.
      this.alphaSeekBar.setOnSeekBarChangeListener(rgbListener);
      LinearLayout.LayoutParams alphaSeekParams = new LinearLayout.LayoutParams(-1, -2);
      sliders.addView(this.alphaSeekBar, alphaSeekParams);
      this.hueLabel = new TextView(context);
      // Hue label and bar are hidden, yet setColor still updates them and HsvSeekBarListener still
      // reads the hue bar, so saturation and brightness drags keep the hue last set from code.
      this.hueLabel.setVisibility(GONE);
      this.hueLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
      LinearLayout.LayoutParams hueLabelParams = new LinearLayout.LayoutParams(-2, -2);
      sliders.addView(this.hueLabel, hueLabelParams);
      this.hueSeekBar = new SeekBar(context);
      this.hueSeekBar.setVisibility(GONE);
      // 0..360 whole degrees, the hue range that Color.colorToHSV returns.
      this.hueSeekBar.setMax(360);
      this.hueSeekBar.setOnSeekBarChangeListener(hsvListener);
      LinearLayout.LayoutParams hueSeekParams = new LinearLayout.LayoutParams(-1, -2);
      sliders.addView(this.hueSeekBar, hueSeekParams);
      this.saturationLabel = new TextView(context);
      this.saturationLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
      LinearLayout.LayoutParams saturationLabelParams = new LinearLayout.LayoutParams(-2, -2);
      sliders.addView(this.saturationLabel, saturationLabelParams);
      this.saturationSeekBar = new SeekBar(context);
      // Saturation and brightness are shown as whole percent of the 0..1 HSV values.
      this.saturationSeekBar.setMax(100);
      this.saturationSeekBar.setOnSeekBarChangeListener(hsvListener);
      LinearLayout.LayoutParams saturationSeekParams = new LinearLayout.LayoutParams(-1, -2);
      sliders.addView(this.saturationSeekBar, saturationSeekParams);
      this.brightnessLabel = new TextView(context);
      this.brightnessLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
      LinearLayout.LayoutParams brightnessLabelParams = new LinearLayout.LayoutParams(-2, -2);
      sliders.addView(this.brightnessLabel, brightnessLabelParams);
      this.brightnessSeekBar = new SeekBar(context);
      this.brightnessSeekBar.setMax(100);
      this.brightnessSeekBar.setOnSeekBarChangeListener(hsvListener);
      LinearLayout.LayoutParams brightnessSeekParams = new LinearLayout.LayoutParams(-1, -2);
      sliders.addView(this.brightnessSeekBar, brightnessSeekParams);
      if (this.recentFile != null) {
         TextView recentTitle = new TextView(context);
         recentTitle.setText("Recent Chosen");
         recentTitle.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
         this.addView(recentTitle, new LinearLayout.LayoutParams(-2, -2));
         this.recentLayout = new LinearLayout(context);
         this.recentLayout.setOrientation(HORIZONTAL);
         LinearLayout.LayoutParams recentParams = new LinearLayout.LayoutParams(-1, -2);
         this.addView(this.recentLayout, recentParams);
         Context ctx = this.getContext();
         // With a non-null file, getRecentColors always returns exactly ten entries, so the loop
         // below builds ten swatches and nine spacers.
         ArrayList colors = this.getRecentColors();
         this.recentLayout.removeAllViews();

         // One swatch per recent color, separated by small spacers
         for(int i = 0; i < colors.size(); ++i) {
            int size = SystemUtil.dipToPixel(ctx, 20);
            int gap = SystemUtil.dipToPixel(ctx, 2);
            View v = new View(ctx);
            // The tag keeps the Integer color so RecentColorClickListener can read it back on a
            // click.
            v.setTag(colors.get(i));
            v.setBackgroundColor((Integer)colors.get(i));
            LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(size, size);
            // Weight 1 spreads the swatches evenly over the row width; the spacers have weight 0
            // and keep their fixed 2-dip gap.
            swatchParams.weight = 1.0F;
            this.recentLayout.addView(v, swatchParams);
            v.setOnClickListener(new RecentColorClickListener(this));
            if (i < colors.size() - 1) {
               View spacer = new View(ctx);
               LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(gap, size);
               spacerParams.weight = 0.0F;
               this.recentLayout.addView(spacer, spacerParams);
            }
         }
      }

      // Must run after every label and bar exists, because setColor writes to all of them. Its
      // setProgress calls come from code, so the bar listeners ignore them.
      this.setColor(initialColor);
   }

   public int getSelectedColor() {
      // Delegates to the wheel, which holds the current color.
      return this.colorWheel.getSelectedColor();
   }

   /**
    * Moves only the RGB and opacity bars; labels and the wheel are left to the caller, as in
    * HsvSeekBarListener and RecentColorClickListener.
    */
   public static void setRgbProgress(ColorPanel target, int newColor) {
      int red = Color.red(newColor);
      int green = Color.green(newColor);
      int blue = Color.blue(newColor);
      int alpha = Color.alpha(newColor);
      target.redSeekBar.setProgress(red);
      target.greenSeekBar.setProgress(green);
      target.blueSeekBar.setProgress(blue);
      target.alphaSeekBar.setProgress(alpha);
   }

   /**
    * HSV components are truncated, not rounded; for example, a saturation of 0.738 gives progress
    * 73.
    */
   public static void setHsvProgress(ColorPanel target, int newColor) {
      float[] hsv = new float[3];
      Color.colorToHSV(newColor, hsv);
      target.hueSeekBar.setProgress((int)hsv[0]);
      target.saturationSeekBar.setProgress((int)(hsv[1] * 100.0F));
      target.brightnessSeekBar.setProgress((int)(hsv[2] * 100.0F));
   }

   /**
    * Reads the file as key=value lines and parses the comma-separated integers under the recent
    * key. If recentFile is set, the result always holds exactly ten colors: at most ten are
    * parsed, and the rest are padded.
    */
   public final ArrayList getRecentColors() {
      if (this.recentFile == null) {
         return null;
      }

      ArrayList colors = new ArrayList();
      try {
         String path = this.recentFile.getAbsolutePath();
         HashMap values = new HashMap();
         List lines = IOUtil.readListFromTextFile(path);
         if (CollectionHelper.isNotEmpty(lines)) {
            // key=value lines; lines starting with '#' are comments
            for(int i = 0; i < lines.size(); ++i) {
               String s = ((String)lines.get(i)).trim();
               // indexOf at least 1 demands a non-empty key, so lines without '=' or starting with
               // it are skipped; a repeated key keeps its last value.
               if (!s.startsWith("#") && s.indexOf("=") >= 1) {
                  String key = s.substring(0, s.indexOf("="));
                  String value = s.substring(s.indexOf("=") + 1);
                  values.put(key.trim(), value.trim());
               }
            }
         }

         // If the recent key is absent, values.get gives null and split throws. A non-numeric
         // entry also throws but keeps the entries parsed before it. Both cases end in the catch,
         // and the list is then padded.
         String[] parts = ((String)values.get("recent")).split(",");
         for(int i = 0; i < parts.length && i < 10; ++i) {
            colors.add(Integer.valueOf(Integer.parseInt(parts[i])));
         }
      } catch (Exception e) {
         m0.o(e.getMessage(), e);
      }

      // Fill up to ten entries with red
      while(colors.size() < 10) {
         colors.add(Integer.valueOf(-65536));
      }

      return colors;
   }

   /**
    * When hidden, the opacity bar keeps the progress last set, and both bar listeners still use it
    * as the alpha of every color they build.
    */
   public void setUseAlphaPannel(boolean useAlpha) {
      this.alphaSeekBar.setVisibility(useAlpha ? VISIBLE : GONE);
      this.alphaLabel.setVisibility(useAlpha ? VISIBLE : GONE);
   }

   /**
    * Updates labels and bars only, never the wheel; callers that change the color elsewhere set
    * the wheel themselves, and PanelRefresher passes the wheel's own color here.
    */
   public final void setColor(int color) {
      this.updateRgbLabels(color);
      int r = Color.red(color);
      int g = Color.green(color);
      int b = Color.blue(color);
      int a = Color.alpha(color);
      this.redSeekBar.setProgress(r);
      this.greenSeekBar.setProgress(g);
      this.blueSeekBar.setProgress(b);
      this.alphaSeekBar.setProgress(a);
      this.updateHsvLabels(color);
      float[] hsv = new float[3];
      Color.colorToHSV(color, hsv);
      this.hueSeekBar.setProgress((int)hsv[0]);
      this.saturationSeekBar.setProgress((int)(hsv[1] * 100.0F));
      this.brightnessSeekBar.setProgress((int)(hsv[2] * 100.0F));
   }

   /**
    * For example, a color with alpha 128 and red 200 shows "Red 200" and "Opacity 128".
    */
   public final void updateRgbLabels(int color) {
      int r = Color.red(color);
      int g = Color.green(color);
      int b = Color.blue(color);
      int a = Color.alpha(color);
      this.redLabel.setText("Red " + r);
      this.greenLabel.setText("Green " + g);
      this.blueLabel.setText("Blue " + b);
      this.alphaLabel.setText("Opacity " + a);
   }

   /**
    * Uses the same scaling as the bars: hue in whole degrees, saturation and brightness as
    * truncated percentages.
    */
   public final void updateHsvLabels(int color) {
      float[] hsv = new float[3];
      Color.colorToHSV(color, hsv);
      this.hueLabel.setText(p_2.i("Hue ").append((int)hsv[0]).toString());
      this.saturationLabel.setText(p_2.j("Saturation", " ").append((int)(hsv[1] * 100.0F)).toString());
      this.brightnessLabel.setText(p_2.j("Brightness", " ").append((int)(hsv[2] * 100.0F)).toString());
   }
}
