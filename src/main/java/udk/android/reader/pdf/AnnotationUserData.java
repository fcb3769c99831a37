/*
 * Declares the value type of annotation user-data fields. getFieldTypes builds a fresh map on each
 * call, with three keys all marked string, so callers may change it freely.
 */
package udk.android.reader.pdf;

import java.util.HashMap;
import java.util.Map;

public class AnnotationUserData {

	public static Map<String, String> getFieldTypes()
	{
		return new HashMap<String, String>()
		{
			{
				String fieldType = "string";
				put("S_FN", fieldType);
				put("S_PN", fieldType);
				put("S_R", fieldType);

			}
		};
	}
	
}
