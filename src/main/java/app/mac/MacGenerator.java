/*
 * Computes an HMAC with the given digest. init turns the key into a 64-byte block and feeds the
 * inner pad (block XOR 0x36) to the digest, keeping the outer pad (block XOR 0x5c). The caller
 * then updates the digest with the message, and doFinal wraps the inner hash in the outer one. The
 * calls must run in that order: init, message, doFinal.
 */
package app.mac;

import app.params.ByteSlice;
import crypto.Digest;

/**
 * HMAC (RFC 2104) over the SHA-1 digest (20-byte output, 64-byte block). After init, message bytes
 * go straight to digest; doFinal writes the MAC.
 */
public final class MacGenerator {

    private static final int BLOCK_LENGTH = 64;

    public final Digest digest;
    public final int macSize = 20;
    /**
     * Filled by init and read by doFinal, so doFinal is only meaningful after an init.
     */
    private final byte[] outerPad = new byte[BLOCK_LENGTH];

    public MacGenerator(Digest digest) {
        this.digest = digest;
    }

    public void init(ByteSlice keySlice) {
        byte[] key = keySlice.getKey();
        byte[] block = new byte[BLOCK_LENGTH];
        digest.reset();
        // A key longer than the block is replaced by its 20-byte digest; a 100-byte key, for
        // example, becomes 20 bytes and is then zero-padded.
        if (key.length > BLOCK_LENGTH) {
            byte[] hashed = new byte[macSize];
            digest.update(key.length, key);
            digest.doFinal(hashed);
            key = hashed;
        }
        // A shorter key stays zero-padded to 64 bytes, because the block starts out all zeros.
        System.arraycopy(key, 0, block, 0, key.length);
        byte[] innerPad = new byte[BLOCK_LENGTH];
        for (int i = 0; i < BLOCK_LENGTH; i++) {
            innerPad[i] = (byte) (block[i] ^ 0x36);
            outerPad[i] = (byte) (block[i] ^ 0x5c);
        }
        digest.update(BLOCK_LENGTH, innerPad);
    }

    /**
     * out must hold at least macSize (20) bytes.
     */
    public void doFinal(byte[] out) {
        byte[] inner = new byte[macSize];
        digest.doFinal(inner);
        digest.update(BLOCK_LENGTH, outerPad);
        digest.update(macSize, inner);
        digest.doFinal(out);
    }
}
