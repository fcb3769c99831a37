/*
 * Computes a SHA-1 digest incrementally. update feeds bytes, addByte collects them into 4-byte
 * big-endian words, addWord stores words in w and runs processBlock once 16 are filled, and
 * processBlock folds that block into the five chaining values h0 to h4. doFinal pads the stream,
 * appends the bit length, writes the chaining values into out and then calls reset, so one
 * instance can hash message after message. All state lives in unsynchronized mutable fields, so an
 * instance is not guarded against concurrent use.
 */
package app.digest;

import util.Sha1Math;

import crypto.Digest;

public final class Sha1Digest implements Digest {
    /**
     * Holds the bytes of the current partial word; bufferOffset (0 to 3) counts how many of them
     * are filled.
     */
    public byte[] buffer = new byte[4];
    public int bufferOffset = 0;
    public int h0;
    public int h1;
    public int h2;
    public int h3;
    public int h4;
    /**
     * Total bytes fed since reset, padding included; doFinal turns it into the bit length written
     * into the last block.
     */
    public long byteCount;
    /**
     * Number of message words already placed in w for the current block, 0 to 15 between calls.
     */
    public int wordCount;
    /**
     * Word schedule: slots 0 to 15 take the block's message words, and slots 16 to 79 are filled
     * by processBlock's expansion.
     */
    public int[] w = new int[80];

    public Sha1Digest() {
        reset();
    }

    @Override
    public final void doFinal(byte[] out) {
        // Taken before padding because addByte also counts the padding bytes. Example: 5 bytes fed
        // give 40 bits.
        long bitLength = this.byteCount << 3;
        // pad with 0x80 followed by zeros up to the next word boundary
        int padding = -128;
        // Writes 0x80 (-128) once, then zeros until a word completes. With 5 bytes fed (offset 1),
        // that is 0x80 followed by two zeros; with offset 0, it is 0x80 followed by three zeros.
        while (true) {
            addByte((byte) padding);
            if (this.bufferOffset == 0) {
                break;
            }
            padding = 0;
        }
        // The length needs slots 14 and 15. With 15 words already in w there is no room, so that
        // block is processed first and the length goes into a fresh, zeroed block. wordCount can't
        // be 16 here because addWord processes a block as soon as it fills.
        if (this.wordCount > 14) {
            processBlock();
        }
        int[] words = this.w;
        words[14] = (int) (bitLength >>> 32);
        // Keeps the low 32 bits of the bit length, while words[14] gets the high 32 bits.
        words[15] = (int) (-1 & bitLength);
        processBlock();
        // Passes the five chaining values in order with offsets 0, 4, 8, 12 and 16 into out.
        android.support.v4.media.a_2.r(this.h0, 0, out);
        android.support.v4.media.a_2.r(this.h1, 4, out);
        android.support.v4.media.a_2.r(this.h2, 8, out);
        android.support.v4.media.a_2.r(this.h3, 12, out);
        android.support.v4.media.a_2.r(this.h4, 16, out);
        // Restores the starting state so the instance can hash another message.
        reset();
    }

    /**
     * Takes the byte count first, then the array, and always reads from index 0 of input. Example:
     * with 3 bytes pending and length 10, one byte completes the word, two whole words are taken
     * directly (length 9 to 5 to 1), and the last byte goes into buffer.
     */
    @Override
    public final void update(int length, byte[] input) {
        int offset = 0;
        // fill up a partially filled word first
        for (; this.bufferOffset != 0 && length > 0; length--) {
            addByte(input[offset]);
            offset++;
        }
        // The test is strictly greater, so a final run of exactly 4 bytes takes the byte path.
        // addWord doesn't touch byteCount, so it is advanced here.
        while (length > this.buffer.length) {
            addWord(input, offset);
            byte[] buffer = this.buffer;
            offset += buffer.length;
            length -= buffer.length;
            this.byteCount += (long) buffer.length;
        }
        for (; length > 0; length--) {
            addByte(input[offset]);
            offset++;
        }
    }

    /**
     * Packs four bytes big-endian, with the first byte highest, into one word, and processes the
     * block when the 16th word lands.
     */
    public final void addWord(byte[] input, int offset) {
        int high = ((input[offset] & 255) << 24) | ((input[offset + 1] & 255) << 16) | ((input[offset + 2] & 255) << 8);
        int word = (input[offset + 3] & 255) | high;
        int[] words = this.w;
        int index = this.wordCount;
        words[index] = word;
        this.wordCount = index + 1;
        if (index + 1 == 16) {
            processBlock();
        }
    }

    /**
     * Applies SHA-1 compression to the 16 words in w, updating h0 to h4. Afterwards it clears
     * w[0..15] and wordCount, and doFinal relies on this to find zeros below the length words.
     */
    public final void processBlock() {
        // expand the 16 message words to 80
        for (int i = 16; i < 80; i++) {
            int[] words = this.w;
            int mixed = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
            // Rotates the XOR result left by one bit.
            words[i] = mixed >>> 31 | mixed << 1;
        }
        int a = this.h0;
        int b = this.h1;
        int c = this.h2;
        int d = this.h3;
        int e = this.h4;
        // Runs from 0 to 79 across the four groups, consuming one schedule word per step.
        int idx = 0;
        // Each group is 4 passes of 5 steps, so 20 steps. The five working values change roles by
        // renaming instead of shifting, and after 5 steps the names line up again. This group uses
        // the choose function (b & c | ~b & d).
        for (int round = 0; round < 4; round++) {
            int[] words = this.w;
            int t1 = Sha1Math.sum((a << 5 | a >>> 27) + (b & c | ~b & d), words[idx++], 1518500249, e);
            int bRot = b >>> 2 | b << 30;
            int t2 = Sha1Math.sum((t1 << 5 | t1 >>> 27) + (a & bRot | ~a & c), words[idx++], 1518500249, d);
            int aRot = a >>> 2 | a << 30;
            int t3 = Sha1Math.sum((t2 << 5 | t2 >>> 27) + (t1 & aRot | ~t1 & bRot), words[idx++], 1518500249, c);
            e = t1 >>> 2 | t1 << 30;
            b = Sha1Math.sum((t3 << 5 | t3 >>> 27) + (t2 & e | ~t2 & aRot), words[idx++], 1518500249, bRot);
            d = t2 >>> 2 | t2 << 30;
            a = Sha1Math.sum((b << 5 | b >>> 27) + (t3 & d | ~t3 & e), words[idx++], 1518500249, aRot);
            c = t3 >>> 2 | t3 << 30;
        }
        // The second 20 steps use the parity function (b ^ c ^ d).
        for (int round = 0; round < 4; round++) {
            int[] words = this.w;
            int t1 = Sha1Math.sum((a << 5 | a >>> 27) + (b ^ c ^ d), words[idx++], 1859775393, e);
            int bRot = b >>> 2 | b << 30;
            int t2 = Sha1Math.sum((t1 << 5 | t1 >>> 27) + (a ^ bRot ^ c), words[idx++], 1859775393, d);
            int aRot = a >>> 2 | a << 30;
            int t3 = Sha1Math.sum((t2 << 5 | t2 >>> 27) + (t1 ^ aRot ^ bRot), words[idx++], 1859775393, c);
            e = t1 >>> 2 | t1 << 30;
            b = Sha1Math.sum((t3 << 5 | t3 >>> 27) + (t2 ^ e ^ aRot), words[idx++], 1859775393, bRot);
            d = t2 >>> 2 | t2 << 30;
            a = Sha1Math.sum((b << 5 | b >>> 27) + (t3 ^ d ^ e), words[idx++], 1859775393, aRot);
            c = t3 >>> 2 | t3 << 30;
        }
        // The third 20 steps use the majority function of b, c and d.
        for (int round = 0; round < 4; round++) {
            int[] words = this.w;
            int t1 = Sha1Math.sum((a << 5 | a >>> 27) + (b & c | b & d | c & d), words[idx++], -1894007588, e);
            int bRot = b >>> 2 | b << 30;
            int t2 = Sha1Math.sum((t1 << 5 | t1 >>> 27) + (a & bRot | a & c | bRot & c), words[idx++], -1894007588, d);
            int aRot = a >>> 2 | a << 30;
            int t3 = Sha1Math.sum((t2 << 5 | t2 >>> 27) + (t1 & aRot | t1 & bRot | aRot & bRot), words[idx++], -1894007588, c);
            e = t1 >>> 2 | t1 << 30;
            b = Sha1Math.sum((t3 << 5 | t3 >>> 27) + (t2 & e | t2 & aRot | e & aRot), words[idx++], -1894007588, bRot);
            d = t2 >>> 2 | t2 << 30;
            a = Sha1Math.sum((b << 5 | b >>> 27) + (t3 & d | t3 & e | d & e), words[idx++], -1894007588, aRot);
            c = t3 >>> 2 | t3 << 30;
        }
        // The last 20 steps use parity again.
        int round4 = 0;
        while (round4 <= 3) {
            int[] words = this.w;
            int t1 = Sha1Math.sum((a << 5 | a >>> 27) + (b ^ c ^ d), words[idx++], -899497514, e);
            int bRot = b >>> 2 | b << 30;
            int t2 = Sha1Math.sum((t1 << 5 | t1 >>> 27) + (a ^ bRot ^ c), words[idx++], -899497514, d);
            int aRot = a >>> 2 | a << 30;
            int t3 = Sha1Math.sum((t2 << 5 | t2 >>> 27) + (t1 ^ aRot ^ bRot), words[idx++], -899497514, c);
            e = t1 >>> 2 | t1 << 30;
            b = Sha1Math.sum((t3 << 5 | t3 >>> 27) + (t2 ^ e ^ aRot), words[idx++], -899497514, bRot);
            d = t2 >>> 2 | t2 << 30;
            a = Sha1Math.sum((b << 5 | b >>> 27) + (t3 ^ d ^ e), words[idx++], -899497514, aRot);
            c = t3 >>> 2 | t3 << 30;
            round4++;
        }
        // Adds the block's result into the chaining values, wrapping modulo 2^32 as int addition
        // does.
        this.h0 += a;
        this.h1 += b;
        this.h2 += c;
        this.h3 += d;
        this.h4 += e;
        this.wordCount = 0;
        for (int i = 0; i < 16; i++) {
            this.w[i] = 0;
        }
    }

    /**
     * Appends one byte. On the 4th byte it hands the buffer to addWord and restarts at offset 0.
     * byteCount grows for every byte, padding included.
     */
    public final void addByte(byte b) {
        byte[] buffer = this.buffer;
        int offset = this.bufferOffset;
        this.bufferOffset = offset + 1;
        buffer[offset] = b;
        if (offset + 1 == buffer.length) {
            addWord(buffer, 0);
            this.bufferOffset = 0;
        }
        this.byteCount++;
    }

    @Override
    public final void reset() {
        this.byteCount = 0;
        this.bufferOffset = 0;
        for (int i = 0; i < this.buffer.length; i++) {
            this.buffer[i] = 0;
        }
        // Loads the five starting chaining values that each message begins with.
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        this.h4 = -1009589776;
        this.wordCount = 0;
        for (int i2 = 0; i2 != this.w.length; i2++) {
            this.w[i2] = 0;
        }
    }
}
