/*
 * Draws and lays out a free-text box annotation: it wraps the display text into a TextBlock, draws
 * fill, border, text and caret on a Canvas, and writes its style into an XML element. Setters such
 * as setText, setFontSize, setPlaceholder, setSpellChecker, beginEditing and endEditing call
 * updateLayout, which rebuilds textLayout from getDisplayText and the inner width, and can resize
 * textPaint when autoFit is on. draw, getCharBounds, getCaretBounds and getBoundsWithPadding all
 * read textLayout, so updateLayout has to run before them. The static font path and typeface are
 * shared by every instance, so a font file is loaded once per configured path.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import common.CloseablesKt;
import xml.XmlUtil;
import input.TextInputListener;
import text.layout.TextBlock;
import text.layout.TextChunk;
import text.layout.TextLine;
import text.layout.TextSegment;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.reader.view.pdf.PDFView;
import app.android.util.GeometryUtils;
import app.android.util.RegexUtil;

public class FreeTextAnnotation2 extends ShapeAnnotation implements TextInputListener {
   /**
    * Multiplier handed to TextBlock.getLineSpacing and getTextHeight; the constructor sets it to
    * 1.3.
    */
   public float lineSpacing;
   /**
    * Compared exactly against "italic" in getTypeface and written as font-style into defaultstyle.
    */
   public String fontStyle = "normal";
   public String fontWeight = "normal";
   /**
    * An empty value writes no text-decoration entry; draw and updateLayout search it for
    * "line-through" or "underline".
    */
   public String textDecoration = "";
   /**
    * True between beginEditing and endEditing; while set, getDisplayText skips the placeholder and
    * spell checker, and draw shows the caret.
    */
   public boolean editing;
   public boolean autoFit;
   /**
    * Counts characters back from the end of the display text: 0 puts the caret after the last
    * character.
    */
   public int cursorPosition;
   /**
    * Shared by all instances: the font path last loaded, kept so a new instance only reloads the
    * file when the configured path changes.
    */
   public static String cachedFontPath;
   public static Typeface cachedTypeface;
   /**
    * Null until updateLayout first runs while visible, or while invisible when the config flag
    * allows it.
    */
   public TextBlock textLayout;
   public android.support.v4.media.a_2 spellChecker;
   public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   public Paint cursorPaint;
   public int alignment;
   /**
    * Incremented on every draw and wrapped to 0 at Integer.MAX_VALUE, so the modulo in draw never
    * sees a negative value.
    */
   public int blinkCounter;
   /**
    * Holds the bounds area (width times height) from the previous draw, not a height; draw
    * compares it to spot a resize.
    */
   public float lastLayoutHeight;
   // Here the document is held as context and pdf is the page.
   public PDF context;
   public int pdf;

   public FreeTextAnnotation2(PDF pdf, int type, double[] rect) {
      super(pdf, type, rect);
      this.context = pdf;
      this.pdf = type;
      Typeface tf = null;
      String prop = LibConfiguration.FORM_FIELD_INPUT_FONT_PATH;
      File fontFile;
      // The File is only created when the path is not blank, and the font is used only if that
      // file exists.
      if (!CloseablesKt.isBlank(prop) && (fontFile = new File(prop)).exists()) {
         // A failed load still records the path, so the same path is not retried; cachedTypeface
         // keeps whatever it held before.
         if (!prop.equals(cachedFontPath)) {
            cachedFontPath = prop;

            try {
               cachedTypeface = Typeface.createFromFile(fontFile);
            } catch (Exception e) {
               androidx.core.view.m0.o(e.getMessage(), e);
            }
         }

         tf = cachedTypeface;
      } else {
         // Clearing the cache makes a later valid path load again, even if it matches the path
         // cached earlier.
         cachedFontPath = null;
         cachedTypeface = null;
      }

      if (tf != null) {
         this.textPaint.setTypeface(tf);
      }

      this.lineSpacing = 1.3F;
      // draw only uses cursorPaint when ENABLE_DIRECT_USER_INPUT is set and editing is true, so
      // the same flag guards its creation.
      if (LibConfiguration.ENABLE_DIRECT_USER_INPUT) {
         this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         this.cursorPaint.setColor(-7829368);
      }

      this.alignment = 0;
      this.autoFit = false;
      this.predraw = LibConfiguration.ANNOTATION_RENDER_PREDRAW_FREETEXT;
   }

   @Override
   public String getSubtypeName() {
      return "FreeText";
   }

   @Override
   public String getTypeName() {
      return "Text-Box";
   }

   /**
    * Only ComboWidget instances count as single-line; isMultiLine also drives padding, fallback
    * font size and the autoFit branch.
    */
   @Override
   public boolean isMultiLine() {
      return !(this instanceof ComboWidget);
   }

   @Override
   public boolean isClippable() {
      return true;
   }

   @Override
   public void writeAppearance(AnnotationManager annotationManager, Element dom) {
      // Runs the parent's attribute writing first, then removes or replaces the color attributes
      // that parent may have set.
      super.writeAppearance(annotationManager, dom);
      // When hasInnerColor, the "color" attribute is written from the stroke color, while the style text
      // below carries the fill color.
      dom.removeAttribute("interior-color");
      if (this.hasInnerColor) {
         String color;
         // Turns the color into hex after withAlpha(…, 0) and left-pads it with zeros to six
         // digits; for example, a hex string "ff" becomes "0000ff".
         for (color = Integer.toString(GeometryUtils.withAlpha(this.getStrokeColor(), 0), 16);
            color.length() < 6;
            color = CloseablesKt.prepend("0", color)
         ) {
         }

         dom.setAttribute("color", "#" + color);
      } else {
         dom.removeAttribute("color");
      }

      String color;
      for (color = Integer.toString(GeometryUtils.withAlpha(this.getFillColor(), 0), 16);
         color.length() < 6;
         color = CloseablesKt.prepend("0", color)
      ) {
      }

      String align = "left";
      // Alignment codes: 1 center, 2 right, 3 justify, and 0 or any other value left. Only this
      // method knows justify; the draw and layout switches treat 3 as left.
      switch (this.alignment) {
         case 1:
            align = "center";
            break;
         case 2:
            align = "right";
            break;
         case 3:
            align = "justify";
      }

      // Reuses an existing child when there is one, so repeated writes replace its text instead of
      // adding duplicate children.
      Node defaultstyle = XmlUtil.findChild(dom, "defaultstyle");
      if (defaultstyle == null) {
         defaultstyle = dom.getOwnerDocument().createElement("defaultstyle");
         dom.appendChild(defaultstyle);
      }

      // Assembles the CSS-like style from the font size, alignment word, six-digit fill color,
      // font style and weight.
      String text = kotlin.reflect.p_2.i("font: Helvetica,sans-serif ").append(this.fontSize)
         .append("pt; text-align:").append(align).append("; color:#").append(color)
         .append("; font-style:").append(this.fontStyle).append("; font-weight:").append(this.fontWeight).toString();
      // The decoration is appended only when non-empty, so an empty textDecoration leaves no
      // text-decoration key.
      if (this.textDecoration.compareTo("") != 0) {
         text = kotlin.reflect.p_2.j(text, "; text-decoration:")
            .append(this.textDecoration)
            .toString();
      }

      defaultstyle.setTextContent(text);
      Node defaultAppearance = XmlUtil.findChild(dom, "defaultappearance");
      if (defaultAppearance == null) {
         defaultAppearance = dom.getOwnerDocument().createElement("defaultappearance");
         dom.appendChild(defaultAppearance);
      }

      // PDF default appearance operators: "rg" sets the fill colour from the three components,
      // each divided by 255 (255 gives 1.0), and "/Helv … Tf" selects the font at fontSize.
      defaultAppearance.setTextContent(
         kotlin.reflect.p_2.i("0 G ").append(this.getRed() / 255.0).append(" ").append(this.getGreen() / 255.0)
            .append(" ").append((this.color & 255) / 255.0)
            .append(" rg 0 Tc 0 Tw 100 Tz 0 TL 0 Ts 0 Tr /Helv ").append(this.fontSize).append(" Tf").toString()
      );
   }

   public final void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   @Override
   public final void setText(String text) {
      // A null text is stored as "", so later length and regex calls on the text never see null.
      if (text == null) {
         text = "";
      }

      super.setText(text);
      if (this.isPassword()) {
         text.replaceAll(".", "*");
      }

      // The layout is rebuilt on every change, so textLayout matches the new text before the next
      // draw or caret query.
      this.updateLayout();
   }

   @Override
   public final void setPlaceholder(String placeholder) {
      // Stored as "" rather than null, since getDisplayText and draw test it with
      // TextUtils.isEmpty.
      this.placeholder = placeholder == null ? "" : placeholder;
      this.updateLayout();
   }

   /**
    * Returns a character's box in layout coordinates (draw offsets it by the inner bounds): the
    * bottom is the line's baseline from getLineSpacing and the top is one text size above it. An
    * index inside a chunk starts at chunk.offsetX plus the widths of the chunk's earlier
    * characters; for example, offsetX 10, index 5 and chunk.start 3 with widths 6 and 7 give x 23.
    * Positions with no glyph (empty lines, gaps before a chunk, past the last chunk) are measured
    * in space widths. Returns null when there are no lines.
    */
   public final RectF getCharBounds(int index) {
      ArrayList<TextSegment> lines = this.textLayout.getSegments();

      for (int li = 0; li < lines.size(); li++) {
         float y = this.textLayout.getLineSpacing(this.lineSpacing, li);
         float top = y - this.textPaint.getTextSize();
         TextSegment line = lines.get(li);
         if (index >= line.start && index < line.end) {
            ArrayList<TextChunk> chunks = line.chunks;
            // A line with no chunks has no glyphs to measure, so each position counts as one
            // space: line.start 4, index 6 and space width 3 give x 6.
            if (CloseablesKt.isEmpty(chunks)) {
               float[] widths = new float[1];
               GeometryUtils.measureCharWidths(this.textPaint, " ", 0, 1, widths);
               float xx = (index - line.start) * widths[0];
               return new RectF(xx, top, xx + widths[0], y);
            }

            for (int ci = 0; ci < chunks.size(); ci++) {
               TextChunk chunk = chunks.get(ci);
               if (index >= chunk.start && index < chunk.end) {
                  float x = chunk.offsetX;
                  int count = index - chunk.start;
                  if (count > 0) {
                     float[] widths = new float[count];
                     int k = GeometryUtils.measureCharWidths(
                        this.textPaint, this.textLayout.text, chunk.start, index, widths
                     );

                     for (int i = 0; i < k; i++) {
                        x += widths[i];
                     }
                  }

                  float[] widths = new float[1];
                  GeometryUtils.measureCharWidths(this.textPaint, this.textLayout.text, index, index + 1, widths);
                  return new RectF(x, top, x + widths[0], y);
               }

               float[] widths;
               // An index in the gap before this chunk is placed by stepping back from
               // chunk.offsetX one space width per missing character.
               if (index < chunk.start) {
                  widths = new float[1];
                  GeometryUtils.measureCharWidths(this.textPaint, " ", 0, 1, widths);
                  float left = chunk.offsetX - (chunk.start - index) * widths[0];
                  return new RectF(left, top, left + widths[0], y);
               }

               // Past the end of the last chunk, the box starts after the chunk's measured text
               // plus one space width for each character beyond chunk.end.
               if (ci >= chunks.size() - 1) {
                  float left = chunk.offsetX;
                  if (chunk.end - chunk.start > 0) {
                     widths = new float[index - chunk.start];
                     int k = GeometryUtils.measureCharWidths(
                        this.textPaint, this.textLayout.text, chunk.start, chunk.end, widths
                     );

                     for (int i = 0; i < k; i++) {
                        left += widths[i];
                     }
                  }

                  widths = new float[1];
                  GeometryUtils.measureCharWidths(this.textPaint, " ", 0, 1, widths);
                  float x = left + (index - chunk.end) * widths[0];
                  return new RectF(x, top, x + widths[0], y);
               }
            }
         } else {
            // Reached when the index comes before this line, for example in a gap between lines;
            // it returns a 1-unit-wide box at x 0.
            if (index < line.start) {
               return new RectF(0.0F, top, 1.0F, y);
            }

            // An index beyond the last line gets a 1-unit box at x 0 on the line position that
            // would follow it.
            if (li >= lines.size() - 1) {
               y = this.textLayout.getLineSpacing(this.lineSpacing, li + 1);
               top = y - this.textPaint.getTextSize();
               return new RectF(0.0F, top, 1.0F, y);
            }
         }
      }

      return null;
   }

   public final void setSpellChecker(android.support.v4.media.a_2 spellChecker) {
      this.spellChecker = spellChecker;
      // Setting the text again rebuilds the layout, so the display text reflects the new checker
      // at once.
      this.setText(this.text);
   }

   public final boolean hasSpellChecker() {
      return this.spellChecker != null;
   }

   @Override
   public final void setFontSize(float fontSize) {
      // A positive size sets both the field and the paint. Otherwise multi-line boxes fall back to
      // 12, while single-line boxes keep the non-positive value and size the paint to 80% of the
      // inner height (inner height 20 gives 16). fontSize is assigned before getInnerBounds, so a
      // zero size already removes the vertical padding.
      if (fontSize > 0.0F) {
         this.fontSize = fontSize;
         this.textPaint.setTextSize(fontSize);
      } else {
         this.fontSize = this.isMultiLine() ? 12.0F : fontSize;
         if (!this.isMultiLine()) {
            RectF innerBounds = this.getInnerBounds(1.0F);
            this.textPaint.setTextSize(innerBounds.height() * 0.8F);
         }
      }

      this.updateLayout();
   }

   public boolean allowsAutoFit() {
      return true;
   }

   public boolean isBoundsExpandable() {
      return true;
   }

   /**
    * Maps the exact strings to Typeface styles: 3 is BOLD_ITALIC, 2 ITALIC and 1 BOLD; any other
    * pair, for example "Bold", keeps Typeface.DEFAULT.
    */
   public final Typeface getTypeface() {
      Typeface typeface = Typeface.DEFAULT;
      boolean isItalic = this.fontStyle.compareTo("italic") == 0;
      boolean isBold = this.fontWeight.compareTo("bold") == 0;
      if (isItalic && isBold) {
         typeface = Typeface.create(Typeface.DEFAULT, 3);
      } else if (isItalic) {
         typeface = Typeface.create(Typeface.DEFAULT, 2);
      } else if (isBold) {
         typeface = Typeface.create(Typeface.DEFAULT, 1);
      }

      return typeface;
   }

   @Override
   public final void setVisible(boolean visible) {
      this.visible = visible;
      // updateLayout does nothing while invisible unless the config flag allows it, so the first
      // time the box becomes visible it builds the missing layout.
      if (visible && this.textLayout == null) {
         this.updateLayout();
      }
   }

   @Override
   public final void setTextColor(int color) {
      super.setTextColor(color);
      this.textPaint.setColor(color);
   }

   @Override
   public final void setCursorPosition(int cursorPosition) {
      this.cursorPosition = cursorPosition;
   }

   @Override
   public final int getCursorPosition() {
      return this.cursorPosition;
   }

   @Override
   public final void setFlags(int flags) {
      super.setFlags(flags);
   }

   public final String getDisplayText() {
      String text = this.text;
      // The placeholder stands in only when the hint option is on, the box is not being edited,
      // the text is empty and a placeholder exists.
      if (LibConfiguration.USE_FREE_TEXT_ANNOTATION_HINT && !this.editing) {
         String placeholder = this.placeholder;
         if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(placeholder)) {
            text = placeholder;
         }
      }

      // While editing, the raw text is returned unchanged, so caret positions line up with the
      // characters actually typed.
      if (this.hasSpellChecker() && !this.editing) {
         text = this.spellChecker.n(text);
      }

      return text;
   }

   @Override
   public final String getText() {
      return this.text;
   }

   @Override
   public final void beginEditing() {
      this.editing = true;
      // The layout is rebuilt here only when a spell checker is set.
      if (this.hasSpellChecker()) {
         this.updateLayout();
      }
   }

   @Override
   public final void endEditing() {
      this.editing = false;
      if (this.hasSpellChecker()) {
         this.updateLayout();
      }
   }

   @Override
   public final boolean validateInput(int inputIndex, String inputText) {
      // With no spell checker every input is accepted; otherwise spellChecker.m decides on the
      // inserted text alone, ignoring inputIndex.
      return this.spellChecker == null ? true : this.spellChecker.m(inputText);
   }

   /**
    * Narrows the scaled box vertically to the caret's line. Bounds top 100, caret top 12, caret
    * height 14 and scale 2 give top 124 and bottom 152. The caret is measured from the outer top,
    * not the inner one.
    */
   public final RectF getTextRect(float scale) {
      RectF bounds = this.getScaledBounds(scale);
      RectF caretRect = this.getCaretBounds();
      bounds.top += caretRect.top * scale;
      bounds.bottom = bounds.top + caretRect.height() * scale;
      return bounds;
   }

   @Override
   public final void setTextContent(String text) {
      this.setText(text);
      // For expandable boxes the page points are recomputed from the padded text bounds at the
      // current zoom, with the bottom grown by 1. Then the viewer, when present, receives the
      // rectangle of the caret line.
      if (this instanceof FreeTextAnnotation3 || this.isBoundsExpandable()) {
         float scale = this.context.getZoom();
         RectF bounds = this.getBoundsWithPadding(scale);
         bounds.bottom++;
         this.points = this.context.pgPts(this.pdf, scale, bounds);
         PDF.Viewer viewer = this.context.getViewer();
         if (viewer != null) {
            RectF textRect = this.getTextRect(scale);
            ((PDFView)viewer).D0(textRect);
         }
      }
   }

   /**
    * Builds the outer box that would just hold the laid-out text: the inner box gets a bottom of
    * top plus text height, and the same padding getInnerBounds removes is added back. For
    * FreeTextAnnotation3 the right edge also moves to fit the widest wrapped line.
    */
   public final RectF getBoundsWithPadding(float scale) {
      RectF bounds = this.getInnerBounds(scale);
      float textHeight = this.textLayout.getTextHeight(this.lineSpacing);
      bounds.bottom = bounds.top + scale * textHeight + scale * 0.0F;
      if (this instanceof FreeTextAnnotation3) {
         // widest line over all paragraphs, measured character by character
         float left = bounds.left;
         float maxWidth = 0.0F;
         if (CloseablesKt.isNotEmpty(this.textLayout.lines)) {
            for (TextLine paragraph : (ArrayList<TextLine>) this.textLayout.lines) {
               float paragraphWidth = 0.0F;
               if (CloseablesKt.isNotEmpty(paragraph.segments)) {
                  for (TextSegment line : (ArrayList<TextSegment>) paragraph.segments) {
                     float lineWidth = 0.0F;
                     for (int i = line.start; i < line.end; i++) {
                        lineWidth += this.textPaint.measureText(line.text, i, i + 1);
                     }

                     if (lineWidth > paragraphWidth) {
                        paragraphWidth = lineWidth;
                     }
                  }
               }

               if (paragraphWidth > maxWidth) {
                  maxWidth = paragraphWidth;
               }
            }
         }

         bounds.right = maxWidth * scale + left + 0.0F;
      }

      // Horizontal pad is the stroke plus half the stroke, or plus 1 with no stroke: strokeWidth 2
      // at scale 1 gives 3 and strokeWidth 0 gives 1. The vertical pad drops its second term for
      // single-line boxes whose fontSize is 0.
      float padw = this.strokeWidth * scale + scale * (this.strokeWidth > 0.0F ? this.strokeWidth / 2.0F : 1.0F);
      float padh = this.strokeWidth * scale
         + (this.isMultiLine() || this.fontSize != 0.0F ? scale * (this.strokeWidth > 0.0F ? this.strokeWidth / 2.0F : 1.0F) : 0.0F);
      bounds.left -= padw;
      bounds.right += padw;
      bounds.top -= padh;
      bounds.bottom += padh;
      return bounds;
   }

   public boolean isBoundsDecreasable() {
      return LibConfiguration.ANNOTATION_FREETEXT_BOUNDS_DECREASABLE_FOR_TEXT_FIT;
   }

   public boolean isCombField() {
      return false;
   }

   @Override
   public int getCombCount() {
      return 0;
   }

   @Override
   public final int getRelativeRotation() {
      // Subtracts the annotation rotation from the page rotation and adds 360 while negative: page
      // 90 with rotation 270 gives 180. Results of 360 or more are not reduced.
      int rotation = this.rotation;
      int pageRot = this.context.getPageRotate(this.pdf);

      int value;
      for (value = pageRot - rotation; value < 0; value += 360) {
      }

      return value;
   }

   @Override
   public final void normalizeRect(float scale, float margin, float restraint) {
      super.normalizeRect(scale, margin, restraint);
      // The parent's normalizeRect runs first, then predraw returns to the configured value after
      // setBounds cleared it.
      this.predraw = LibConfiguration.ANNOTATION_RENDER_PREDRAW_FREETEXT;
   }

   @Override
   public final void setBounds(float scale, float restraint, float boundary) {
      this.predraw = false;
      super.setBounds(scale, restraint, boundary);
   }

   @Override
   public void draw(Canvas canvas, float scale) {
      // the caret is hidden during the second half of each blink term
      boolean blink = false;
      if (LibConfiguration.DIRECT_INPUT_CURSOR_BLINK) {
         // With a blink term of 10, counter values whose remainder is 6 to 9 hide the caret for
         // this frame.
         blink = this.blinkCounter % LibConfiguration.DIRECT_INPUT_CURSOR_BLINK_TERM > LibConfiguration.DIRECT_INPUT_CURSOR_BLINK_TERM / 2;
         this.blinkCounter = this.blinkCounter == Integer.MAX_VALUE ? 0 : this.blinkCounter + 1;
      }

      RectF bounds = this.getScaledBounds(1.0F);
      if (bounds == null) {
         return;
      }

      canvas.save();
      canvas.scale(scale, scale);
      int rotate = this.rotation;
      this.context.getPageRotate(this.pdf);
      // Each turn rotates about the top-left corner, then translates so the rotated box lands back
      // over its original area. Other angles draw unrotated.
      switch (rotate) {
         case 90:
            canvas.rotate(rotate, bounds.left, bounds.top);
            canvas.translate(0.0F, -bounds.width());
            break;
         case 180:
            canvas.rotate(rotate, bounds.left, bounds.top);
            canvas.translate(-bounds.width(), -bounds.height());
            break;
         case 270:
            canvas.rotate(rotate, bounds.left, bounds.top);
            canvas.translate(-bounds.height(), 0.0F);
      }

      if (this.hasInnerColor) {
         float inset = 0.0F;
         if (this.strokeWidth > 0.0F) {
            inset = 0.0F - this.strokeWidth;
         }

         // With a stroke, the fill rectangle is passed through expandRect with minus the stroke
         // width; without one, the fill covers the full bounds.
         RectF rect = this.strokeWidth > 0.0F ? GeometryUtils.expandRect(bounds, inset) : bounds;
         canvas.drawRect(rect, this.fillPaint);
      }

      if (this.strokeWidth > 0.0F || this.points == null) {
         RectF inner = GeometryUtils.expandRect(bounds, 0.0F - this.strokeWidth / 2.0F);
         canvas.drawRect(inner, this.strokePaint);
         if (this.isCombField()) {
            int step = this.getCombCount();

            for (int i = 1; i < step; i++) {
               float x = bounds.left + bounds.width() * i / step;
               canvas.drawLine(x, inner.top, x, inner.bottom, this.strokePaint);
            }
         }
      }

      String text = this.getDisplayText();
      RectF innerBounds = this.getInnerBounds(1.0F);
      float viewArea = bounds.width() * bounds.height();
      // A change of more than one square unit in area since the last draw counts as a resize.
      boolean changed = Math.abs(viewArea - this.lastLayoutHeight) > 1.0F;
      this.lastLayoutHeight = viewArea;
      if (this.isPassword()) {
         // Masks every character for password boxes and always counts as a change, so a selected
         // password box relays out on every draw.
         text = text.replaceAll(".", "*");
         changed = true;
      }

      // Only the annotation currently selected in the annotation service relays out here.
      if (changed && this.context.getAnnotationService().selectedAnnotation == this) {
         this.updateLayout();
      }

      canvas.save();
      if (!this.isBoundsExpandable()) {
         canvas.clipRect(bounds);
      }

      RectF caretRect = null;
      // The caret is made one sixth taller at the bottom and moved from layout coordinates into
      // inner-bounds coordinates.
      if (LibConfiguration.ENABLE_DIRECT_USER_INPUT && this.editing) {
         caretRect = this.getCaretBounds();
         caretRect.bottom = caretRect.bottom + caretRect.height() / 6.0F;
         caretRect.offset(innerBounds.left, innerBounds.top);
      }

      // Single-line auto-fit text is centred vertically: inner height 30 and text height 18 shift
      // it down by 6.
      if (this.autoFit && !this.isMultiLine()) {
         float textHeight = this.textLayout.getTextHeight(this.lineSpacing);
         float y = (innerBounds.height() - textHeight) / 2.0F;
         canvas.translate(0.0F, y);
      } else if (caretRect != null && !this.isCombField() && !this.isBoundsExpandable() && caretRect.bottom > innerBounds.bottom) {
         float y = innerBounds.bottom - caretRect.bottom;
         canvas.translate(0.0F, y);
      }

      ArrayList<TextSegment> lines = this.textLayout.getSegments();
      if (this.isCombField()) {
         int step = this.getCombCount();
         int length = text.length();
         float cellWidth = bounds.width() / step;
         android.graphics.Paint.Align align = android.graphics.Paint.Align.LEFT;
         switch (this.alignment) {
            case 1:
               align = android.graphics.Paint.Align.CENTER;
               break;
            case 2:
               align = android.graphics.Paint.Align.RIGHT;
         }

         // Offsets are in whole cells with integer division: 10 cells and 3 characters give 5 − 1
         // = 4 when centred and 10 − 3 = 7 when right-aligned.
         int offset = 0;
         if (align == android.graphics.Paint.Align.CENTER) {
            offset = step / 2 - length / 2;
         } else {
            align = android.graphics.Paint.Align.LEFT;
            switch (this.alignment) {
               case 1:
                  align = android.graphics.Paint.Align.CENTER;
                  break;
               case 2:
                  align = android.graphics.Paint.Align.RIGHT;
            }

            if (align == android.graphics.Paint.Align.RIGHT) {
               offset = step - length;
            }
         }

         // Comb text sits on the first line's baseline measured from the outer top, and each
         // character is centred inside its own cell.
         float y = bounds.top + this.textLayout.getLineSpacing(this.lineSpacing, 0);

         for (int i = 0; i < length; i++) {
            float charWidth = this.textPaint.measureText(text, i, i + 1);
            float x = bounds.left + cellWidth * (offset + i);
            Paint paint = this.textPaint;
            if (LibConfiguration.USE_FREE_TEXT_ANNOTATION_HINT
               && !this.editing
               && TextUtils.isEmpty(this.text)
               && !TextUtils.isEmpty(this.placeholder)) {
               paint = new Paint(this.textPaint);
               paint.setColor(-12303292);
            } else if (!this.editing && this.hasSpellChecker() && this.spellChecker.z()) {
               paint = new Paint(this.textPaint);
               paint.setColor(this.spellChecker.s(this.text) ? -65536 : -16777216);
            }

            paint.setTypeface(this.getTypeface());
            int flag = paint.getFlags();
            if (this.textDecoration.indexOf("line-through") != -1) {
               flag |= 8;
            } else if (this.textDecoration.indexOf("underline") != -1) {
               flag |= 0x10;
            }

            paint.setFlags(flag);
            canvas.drawText(text, i, i + 1, x + (cellWidth - charWidth) / 2.0F, y, paint);
         }

         if (caretRect != null) {
            // The caret jumps to the cell just after the last character.
            caretRect.offsetTo(bounds.left + cellWidth * (offset + length), caretRect.top);
         }
      } else {
         boolean rtl = false;

         for (int i = 0; i < lines.size(); i++) {
            float y = innerBounds.top + this.textLayout.getLineSpacing(this.lineSpacing, i);
            TextSegment line = lines.get(i);
            // When Hebrew support is on, each line is tested for characters in the Unicode Hebrew
            // block; if it has none, rtl stays false.
            if (LibConfiguration.SUPPORT_HEBREW) {
               String cs = line.text.subSequence(line.start, line.end).toString();
               rtl = !CloseablesKt.isBlank(cs) && RegexUtil.testInclude(cs, "[\\u05D0-\\u05EA\\u05F0-\\u05F2\\u05BE\\u05C0\\u05C3\\u05F3\\u05F4\\u05B0-\\u05C4\\u0591-\\u05AF\\u200D]+");
            }

            for (TextChunk chunk : (ArrayList<TextChunk>) line.chunks) {
               float x;
               if (rtl) {
                  // right-to-left text is laid out from the right edge
                  x = innerBounds.right - chunk.offsetX;
                  float[] widths = new float[chunk.end - chunk.start];
                  GeometryUtils.measureCharWidths(this.textPaint, chunk.text, chunk.start, chunk.end, widths);

                  for (int q = 0; q < widths.length; q++) {
                     x -= widths[q];
                  }
               } else {
                  x = innerBounds.left + chunk.offsetX;
               }

               Paint paint = this.textPaint;
               boolean showHint;
               // The hint colour applies only when the placeholder is what getDisplayText
               // returned.
               if (!LibConfiguration.USE_FREE_TEXT_ANNOTATION_HINT || this.editing || !TextUtils.isEmpty(this.text) || TextUtils.isEmpty(this.placeholder)) {
                  showHint = false;
               } else {
                  showHint = true;
               }

               if (showHint) {
                  paint = new Paint(this.textPaint);
                  paint.setColor(-12303292);
               } else if (!this.editing && this.hasSpellChecker() && this.spellChecker.z()) {
                  paint = new Paint(this.textPaint);
                  paint.setColor(this.spellChecker.s(this.text) ? -65536 : -16777216);
               } else if (this.hasInnerColor && this.fillPaint.getColor() == paint.getColor()) {
                  paint = new Paint(this.textPaint);
                  paint.setColor(-16777216);
               }

               paint.setTypeface(this.getTypeface());
               int flag = paint.getFlags();
               if (this.textDecoration.indexOf("line-through") != -1) {
                  flag |= 8;
               } else if (this.textDecoration.indexOf("underline") != -1) {
                  flag |= 0x10;
               }

               paint.setFlags(flag);
               canvas.drawText(text, chunk.start, chunk.end, x, y, paint);
            }
         }
      }

      // Without blinking, short bars are added at the caret's top and bottom. Each bar is 1 unit
      // tall and extends a tenth of the caret height on each side; caret height 20 extends each
      // bar 2 units.
      if (caretRect != null && !blink) {
         try {
            canvas.drawRect(caretRect, this.cursorPaint);
            if (!LibConfiguration.DIRECT_INPUT_CURSOR_BLINK) {
               float areal = caretRect.height() / 5.0F;
               float arealFz = areal / 2.0F;
               canvas.drawRect(
                  new RectF(caretRect.left - arealFz, caretRect.top, caretRect.right + arealFz, caretRect.top + 1.0F),
                  this.cursorPaint
               );
               canvas.drawRect(
                  new RectF(caretRect.left - arealFz, caretRect.bottom - 1.0F, caretRect.right + arealFz, caretRect.bottom),
                  this.cursorPaint
               );
            }
         } catch (Exception e) {
            androidx.core.view.m0.o(e.getMessage(), e);
         }
      }

      canvas.restore();
      canvas.restore();
   }

   public final void updateLayout() {
      // Width for wrapping: FreeTextAnnotation3 uses Float.MAX_VALUE so lines only break at
      // explicit breaks; other boxes use the inner width, or 1 when there are no bounds.
      if (this.visible || LibConfiguration.USE_ANNOTATION_FREETEXT_AUTOFIT_WHEN_INVISIBLE) {
         float w;
         if (this instanceof FreeTextAnnotation3) {
            w = Float.MAX_VALUE;
         } else {
            RectF bounds = this.getInnerBounds(1.0F);
            w = bounds == null ? 1.0F : bounds.width();
         }

         String text = this.getDisplayText();
         Paint.Align align = Paint.Align.LEFT;
         switch (this.alignment) {
            case 1:
               align = Paint.Align.CENTER;
               break;
            case 2:
               align = Paint.Align.RIGHT;
         }

         this.textLayout = new TextBlock(text, this.textPaint, w, align);
         // Auto-fit is skipped when the inner width is 0 or less, keeping the plain layout built
         // above.
         if (this.autoFit) {
            RectF innerBounds = this.getInnerBounds(1.0F);
            float areal = innerBounds == null ? 1.0F : innerBounds.width();
            if (!(areal <= 0.0F)) {
               float originalFontSize = this.fontSize;
               if (!this.isMultiLine()) {
                  align = Paint.Align.LEFT;
                  switch (this.alignment) {
                     case 1:
                        align = Paint.Align.CENTER;
                        break;
                     case 2:
                        align = Paint.Align.RIGHT;
                  }

                  // The single-line fit works on a copy of the paint with the current typeface and
                  // decoration flags, then replaces textPaint with it, so the drawn text keeps the
                  // fitted size.
                  Paint paint = new Paint(this.textPaint);
                  paint.setTypeface(this.getTypeface());
                  int flag = paint.getFlags();
                  if (this.textDecoration.indexOf("line-through") != -1) {
                     flag |= 8;
                  } else if (this.textDecoration.indexOf("underline") != -1) {
                     flag |= 0x10;
                  }

                  paint.setFlags(flag);
                  text = this.getDisplayText();
                  boolean success = false;
                  boolean fitted = true;
                  TextBlock layout = new TextBlock(text, paint, w, align);

                  // shrink until the text fits on a single line
                  while (true) {
                     // Shrinks by 10% per step until the text fits on one segment. It gives up
                     // once the size drops below 1, and the wrap width is also widened by 1 at
                     // that point.
                     if (layout.getSegments().size() <= 1) {
                        fitted = success;
                        break;
                     }

                     paint.setTextSize(paint.getTextSize() * 0.9F);
                     text = this.getDisplayText();
                     layout = new TextBlock(text, paint, w, align);
                     if (paint.getTextSize() < 1.0F) {
                        w++;
                     }

                     if (paint.getTextSize() < 1.0F) {
                        break;
                     }

                     success = true;
                  }

                  // nothing had to shrink: grow while the text still fits on one line
                  if (!fitted) {
                     float maxSize = originalFontSize;
                     if (originalFontSize == 0.0F) {
                        innerBounds = this.getInnerBounds(1.0F);
                        maxSize = innerBounds.height() * 0.8F;
                     }

                     float prevTextSize = paint.getTextSize();

                     for (; layout.getSegments().size() < 2 && paint.getTextSize() < maxSize; layout = new TextBlock(text, paint, w, align)) {
                        prevTextSize = paint.getTextSize();
                        paint.setTextSize(paint.getTextSize() * 1.1F > maxSize ? maxSize : paint.getTextSize() * 1.1F);
                        text = this.getDisplayText();
                     }

                     paint.setTextSize(prevTextSize);
                     text = this.getDisplayText();
                     layout = new TextBlock(text, paint, w, align);
                  }

                  this.textPaint = paint;
                  this.textLayout = layout;
               } else {
                  // Multi-line fitting changes textPaint in place and rebuilds textLayout after
                  // every size change, because isOverflowing measures the current layout.
                  boolean broken = false;
                  for (; this.isOverflowing(); broken = true) {
                     this.textPaint.setTextSize(this.textPaint.getTextSize() * 0.9F);
                     text = this.getDisplayText();
                     align = Paint.Align.LEFT;
                     switch (this.alignment) {
                        case 1:
                           align = Paint.Align.CENTER;
                           break;
                        case 2:
                           align = Paint.Align.RIGHT;
                     }

                     this.textLayout = new TextBlock(text, this.textPaint, w, align);
                  }

                  // With no initial overflow, the size grows toward the original font size, and
                  // the final loop undoes a last growth step that made the text overflow.
                  if (!broken) {
                     while (!this.isOverflowing() && this.textPaint.getTextSize() < originalFontSize) {
                        this.textPaint.setTextSize(this.textPaint.getTextSize() * 1.1F > originalFontSize ? originalFontSize : this.textPaint.getTextSize() * 1.1F);
                        text = this.getDisplayText();
                        align = Paint.Align.LEFT;
                        switch (this.alignment) {
                           case 1:
                              align = Paint.Align.CENTER;
                              break;
                           case 2:
                              align = Paint.Align.RIGHT;
                        }

                        this.textLayout = new TextBlock(text, this.textPaint, w, align);
                     }

                     while (this.isOverflowing()) {
                        this.textPaint.setTextSize(this.textPaint.getTextSize() * 0.9F);
                        text = this.getDisplayText();
                        align = Paint.Align.LEFT;
                        switch (this.alignment) {
                           case 1:
                              align = Paint.Align.CENTER;
                              break;
                           case 2:
                              align = Paint.Align.RIGHT;
                        }

                        this.textLayout = new TextBlock(text, this.textPaint, w, align);
                     }
                  }
               }
            }
         }
      }
   }

   public boolean isPassword() {
      return false;
   }

   /**
    * Compares the padded text height at scale 1 with the actual box height; an equal height does
    * not count as overflow.
    */
   public final boolean isOverflowing() {
      RectF bounds = this.getBoundsWithPadding(1.0F);
      RectF actualBounds = this.getScaledBounds(1.0F);
      return bounds.height() > actualBounds.height() + 0.0F;
   }

   public final RectF getInnerBounds(float scale) {
      RectF bounds = this.getScaledBounds(scale);
      if (bounds == null) {
         return null;
      } else {
         // Removes the same stroke-and-padding margins getBoundsWithPadding adds: strokeWidth 0
         // with fontSize 0 on a single-line box gives 1 across and 0 vertically.
         float padw = this.strokeWidth * scale + scale * (this.strokeWidth > 0.0F ? this.strokeWidth / 2.0F : 1.0F);
         float padh = this.strokeWidth * scale
            + (this.isMultiLine() || this.fontSize != 0.0F ? scale * (this.strokeWidth > 0.0F ? this.strokeWidth / 2.0F : 1.0F) : 0.0F);
         bounds.left += padw;
         bounds.right -= padw;
         bounds.top += padh;
         bounds.bottom -= padh;
         return bounds;
      }
   }

   public final RectF getCaretBounds() {
      // caretPos is the number of characters before the caret. With "abc" and cursorPosition 1 it
      // is 2, so the caret becomes a 1-unit-wide box at the right edge of character 1.
      int caretPos = this.getDisplayText().length() - this.cursorPosition;
      if (caretPos != 0) {
         RectF rect = this.getCharBounds(this.getDisplayText().length() - this.cursorPosition - 1);
         rect.left = rect.right - 1.0F;
         return rect;
      } else {
         float y = this.textLayout.getLineSpacing(this.lineSpacing, 0);
         float top = y - this.textPaint.getTextSize();
         return new RectF(0.0F, top, 1.0F, y);
      }
   }
}
