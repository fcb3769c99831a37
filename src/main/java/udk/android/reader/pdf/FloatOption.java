/*
 * A float option that is active only while its value is positive; reset returns it to zero.
 */
package udk.android.reader.pdf;

public final class FloatOption extends ScalarOption
	{
		public float value;

		@Override
		public void reset()
		{
			this.value = 0f;
		}

		@Override
		public boolean isActive()
		{
			return this.value > 0f;
		};
}
