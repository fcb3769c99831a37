package crypto;

/**
 * A message digest fed in chunks: update adds input, doFinal writes the hash and resets.
 */
public interface Digest {

    void update(int length, byte[] input);

    void doFinal(byte[] out);

    void reset();
}
