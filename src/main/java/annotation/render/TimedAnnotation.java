package annotation.render;

import udk.android.reader.pdf.PDF;

/**
 * A link: its actions run on a tap; it may show or hide other annotations (a Hide action), with a
 * timer started before (showTime) and after (hideTime) its actions, in milliseconds (0: none).
 */
public class TimedAnnotation extends ActionAnnotation {
    public int showTime;
    public int hideTime;

    public TimedAnnotation(PDF pdf, int page, double[] rect) {
        super(pdf, page, rect);
    }

    @Override
    public String getTypeName() {
        return "Link";
    }

    @Override
    public String getSubtypeName() {
        return "Link";
    }
}
