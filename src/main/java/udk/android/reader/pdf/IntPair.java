/*
 * A mutable pair of ints in public fields, both starting at zero.
 */
package udk.android.reader.pdf;

public class IntPair {

	public int first;
	public int second;
	
	public IntPair() {}

}
