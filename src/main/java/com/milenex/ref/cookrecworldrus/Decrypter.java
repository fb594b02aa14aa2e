package com.milenex.ref.cookrecworldrus;

import java.io.UnsupportedEncodingException;

/**
 * Reverses the encoding in fixed order: XOR, undo the per-1024-byte-block shuffle, XOR again, drop
 * each block's 24-byte trailer, decode as UTF-8.
 */
public class Decrypter {

    byte[] postXorKey;
    byte[] preXorKey;
    byte[] trailerKey;
    int[] shuffleIndex;

    public Decrypter() {
        // initialize data tables
        // placeholder: 1024-byte XOR key applied after the shuffle
        postXorKey = new byte[0x400];
        // placeholder: 1024-byte XOR key applied before the shuffle
        preXorKey = new byte[0x400];

        // placeholder: 24-byte trailer key
        trailerKey = new byte[24];

        // placeholder: 1024-entry shuffle index table
        shuffleIndex = new int[1024];
    }

    /**
     * Works in place, so the caller's array is overwritten. Empty input gives a negative result
     * size and throws.
     */
    public String decrypt(byte[] data) {

        int countOfBytes = data.length;
        int n, i, k, b, p, j;
        int[] tmpIndices = new int[0x400];

        for (i = 1; i <= countOfBytes; i++) {

            // k = i reduced into the key range
            for(k = i;k >= 0x400; k = k-0x400);
            // The byte at index i-1 uses key[i % 1024], so byte 0 uses key[1] and byte 1023 uses
            // key[0].
            data[i-1] = (byte) (data[i-1] ^ preXorKey[k]);
        }

        // undo the per-block shuffle, block by block
        for (b = 0; b < countOfBytes; b += 0x400) {

            n = countOfBytes - b;
            if(n>0x400) {
                n = 0x400;
            }
            k=0;
            // Keeps only the entries below n, so a short last block reuses the table's order.
            for(j = 0; j <= 0x3FF; j++) {
                if (shuffleIndex[j] < n) {
                    tmpIndices[k] = shuffleIndex[j];
                    k += 1;
                }
            }

            // Swaps run from the last position back so they undo the forward swaps.
            for(p = n-1; p >= 0 ; p--) {
                byte tmp = data[p+b];
                data[p+b] = data[tmpIndices[p] +b];
                data[tmpIndices[p] +b] = tmp;
            }
        }

        for (i = 1; i <= countOfBytes; i++) {

            for(k = i;k >= 0x400; k = k-0x400);
            data[i - 1] = (byte)(data[i-1] ^ postXorKey[k]);
        }

        // 2050 bytes span 3 blocks, giving 72 trailer bytes and a 1978-byte result.
        int trailerDimension = (countOfBytes-1)/0x400*24+24;
        int regionDimension;
        byte[] result = new byte[countOfBytes-trailerDimension];

        // drop the last 24 bytes of every 0x400-byte block
        for (i=0,p=0; i < countOfBytes;i++) {

            k = i / 0x400 * 0x400;

            if (countOfBytes - k > 0x400) {
                regionDimension = 0x400;
            } else {
                regionDimension = countOfBytes - k;
            }

            if (i < k + regionDimension - 24) {
                result[p] = data[i];
                p++;
            }
        }

        String text = "error while decoding";
        try {
            text = new String(result, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
        }

        return text;
    }
}
