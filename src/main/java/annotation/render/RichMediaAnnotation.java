package annotation.render;

import udk.android.reader.pdf.PDF;

/**
 * {@link #getTypeName() RichMedia} 형식의 Annotation 입니다.
 */
public final class RichMediaAnnotation extends MediaAnnotation {

	/**
	 * The type and subtype are both "RichMedia"; everything else is inherited from
	 * MediaAnnotation.
	 */
	public RichMediaAnnotation(final PDF pdf, final int pageIndex, final double[] bounds) {
		super(pdf, pageIndex, bounds);
	}

	/**
	 * Annotation Type을 반환한다.
	 */
	@Override
	public String getTypeName() {
		return "RichMedia";
	}

	/**
	 * Annotation Type을 반환한다.
	 */
	@Override
	public String getSubtypeName() {
		return "RichMedia";
	}
}
