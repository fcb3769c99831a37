/*
 * Maps an ink annotation's EX_TYPE user-data value to a drawing style.
 */
package udk.android.reader.pdf;

import annotation.render.InkAnnotation;

public final class InkAnnotationUserData extends AnnotationUserData
{

	public enum METHOD
	{
		add, end, update
	}
	public enum STYLE
	{
		basic, tape, line
	}

	public STYLE style;

	/**
	 * Returns tape for "KT", line for "LN", and basic for a missing or any other value. The cast
	 * throws if the stored value is not a String.
	 */
	public static STYLE parseStyle(InkAnnotation annot)
	{
		STYLE style=STYLE.basic;

		String exType=(String)annot.getUserData("EX_TYPE");
		if(exType!=null) {
			if (exType.equals("KT")) {
				style = STYLE.tape;
			} else if (exType.equals("LN")) {
				style = STYLE.line;
			}
		}
		return style;
	}

}
