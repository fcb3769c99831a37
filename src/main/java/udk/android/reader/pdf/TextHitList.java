/*
 * Holds a public list of AnnotationPoints, null until assigned.
 */
package udk.android.reader.pdf;

import java.util.List;

import markup.AnnotationPoints;

public final class TextHitList {

	public List<AnnotationPoints> items;
}
