/*
 * Media annotation whose type and subtype names are both Sound; everything else comes from the
 * media annotation parent.
 */
package annotation.render;

import udk.android.reader.pdf.PDF;

/**
 * {@link #getTypeName() Sound} 형식의 Annotation 입니다.
 */
public final class SoundAnnotation extends MediaAnnotation {

	public SoundAnnotation(final PDF pdf, final int pageIndex, final double[] bounds) {
		super(pdf, pageIndex, bounds);
	}

	@Override
	public String getTypeName() {
		return "Sound";
	}

	@Override
	public String getSubtypeName() {
		return "Sound";
	}

}
