/*
 * An unchecked Error for PDF state problems; NOT_OPENED returns a new instance with the message
 * "Not Opened" on each call.
 */
package udk.android.reader.pdf;

public class PDFError extends Error
{

	private static final long serialVersionUID = 1L;

	public PDFError(String msg)
	{
		super(msg);
	}
	public static PDFError NOT_OPENED()
	{
		return new PDFError("Not Opened");
	}
}
