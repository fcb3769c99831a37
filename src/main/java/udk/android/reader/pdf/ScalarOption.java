/*
 * Base for options that report whether they are active; reset does nothing unless a subclass
 * overrides it.
 */
package udk.android.reader.pdf;

public abstract class ScalarOption
{
	public void reset()
	{
	}

	public abstract boolean isActive();

}
