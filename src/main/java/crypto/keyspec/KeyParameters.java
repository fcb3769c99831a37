/*
 * Value holder for three big integers with field-by-field equality. hashCode XORs the same three
 * fields, so equal instances hash alike.
 */
package crypto.keyspec;

import java.math.BigInteger;

public final class KeyParameters {
    public BigInteger pointX;
    public BigInteger pointY;
    public BigInteger order;
    public KeyParameters (BigInteger pointX, BigInteger pointY, BigInteger order) {
        this.pointX = pointX;
        this.pointY = pointY;
        this.order = order;
    }
    @Override
    public final boolean equals (Object o) {
        if (!(o instanceof KeyParameters)) {
            return false;
        }
        KeyParameters other = (KeyParameters)o;
        // A null field on this side throws NullPointerException instead of returning false.
        return order.equals(other.order) && pointX.equals(other.pointX) && pointY.equals(other.pointY);
    }
    @Override
    public final int hashCode () {
        // Equal values cancel under XOR: if pointX equals pointY, the hash is just order's hash.
        return order.hashCode() ^ pointX.hashCode() ^ pointY.hashCode();
    }
}
