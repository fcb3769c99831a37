/*
 * Derives key bytes by the PBKDF2 scheme, with the SHA-1-based MacGenerator built in the
 * constructor as PRF; password, salt and iterationCount must be set on the public fields before
 * deriveKey runs.
 */
package app.crypto;

import app.digest.Sha1Digest;
import app.mac.MacGenerator;
import app.params.ByteSlice;

public final class Pbkdf2Generator {

    public byte[] password;
    public byte[] salt;
    public int iterationCount;
    public MacGenerator kdf;

    public Pbkdf2Generator() {
        Sha1Digest prf = new Sha1Digest();
        kdf = new MacGenerator(prf);
    }

    public ByteSlice deriveKey(int keySize) {
        // keySize is in bits; e.g. 256 bits with a 20-byte MAC gives 32 bytes, fill (32+19)/20 =
        // 2, a 40-byte buffer and a returned 32-byte slice.
        int byteLength = keySize / 8;
        int macSize = kdf.macSize;

        /*
         * The output is built from as many MAC-sized blocks as are needed.
         */
        int fill = (byteLength + macSize - 1) / macSize;

        byte[] counterBytes = new byte[4];
        byte[] key = new byte[fill * macSize];

        for (int i = 1; i <= fill; i++) {
            /*
             * pack the block number into counterBytes for the PRF
             */
            counterBytes[0] = (byte) (i >>> 24);
            counterBytes[1] = (byte) (i >>> 16);
            counterBytes[2] = (byte) (i >>> 8);
            counterBytes[3] = (byte) i;

            byte[] password1 = password;
            byte[] salt1 = salt;
            int iterationCount1 = iterationCount;
            int n = (i - 1) * macSize;
            int n3 = kdf.macSize;
            byte[] state = new byte[n3];

            // password must be non-null, since its length is read here.
            ByteSlice psw = new ByteSlice(password1, password1.length);
            kdf.init(psw);
            // A null salt is skipped, so the first MAC covers only the big-endian block counter.
            if (salt1 != null) kdf.digest.update(salt1.length, salt1);
            kdf.digest.update(4, counterBytes);
            kdf.doFinal(state);
            System.arraycopy(state, 0, key, n, n3);

            // With a count of 1 the loop below never runs and the block is that first MAC alone.
            if (iterationCount1 == 0)
                throw new IllegalArgumentException("iteration count must be at least 1.");

            for (int iCount = 1; iCount < iterationCount1; iCount++) {
                kdf.init(psw);
                // Each round MACs the previous round's output in place and XORs it into this
                // block's slice of key, starting at offset n.
                kdf.digest.update(n3, state);
                kdf.doFinal(state);

                for (int xorp = 0; xorp != n3; xorp++) {
                    key[n + xorp] ^= state[xorp];
                }
            }
        }

        return new ByteSlice(key, byteLength);
    }

}
