/*
 * Holds an integer rectangle's four edges, compares two instances edge by edge, and hashes them by
 * folding the edges with multiplier 31.
 */
package com.samsung.sdraw;

public final class IntBounds {
	public int left;
	public int top;
	public int right;
	public int bottom;
	
	@Override
	public final boolean equals(Object other) {
		if (other instanceof IntBounds) {
			final IntBounds that = (IntBounds) other;
			return that == null ? true : (that.left == left && that.top == top && that.bottom == bottom && that.right == right);
		}
		return false;
	}

	@Override
    public final int hashCode() {
	    return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

}
