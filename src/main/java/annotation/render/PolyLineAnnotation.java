package annotation.render;

import android.graphics.Canvas;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationBase;

/**
 * {@link #getTypeName() PolyLine} 형식의 Annotation 입니다.
 */
public final class PolyLineAnnotation extends AnnotationBase {
	
	public PolyLineAnnotation(final PDF pdf, final int pageIndex, final double[] bounds) {
		super(pdf, pageIndex, bounds);
	}
	
	/**
	 * Annotation Type을 반환한다.
	 */
	@Override
	public String getTypeName() {
		return "PolyLine";
	}
	
	/**
	 * Annotation Type을 반환한다.
	 */
	@Override
	public String getSubtypeName() {
		// The subtype is exactly the same string as the type, case included.
		return "PolyLine";
	}
	
	/**
	 * Annotation을 그린다.
	 */
	@Override
	public void draw(final Canvas canvas, float annotationScale) {
	
	}

}
