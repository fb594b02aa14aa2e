package com.milenex.ref.cookrecworldrus;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import org.junit.Test;

public class DecrypterTest {

    // 2640 bytes of multi-byte UTF-8 text: two full blocks and a short last one once encoded.
    private static final String TEXT = "Grüße, Ünïcödé! ".repeat(120);

    @Test
    public void decryptsSeveralBlocksInPlace() {
        byte[] data = encode(new Decrypter(), new Random(1));
        assertEquals(TEXT, new Decrypter().decrypt(data));
        // The placeholder tables leave the first block's text at the start of the caller's array.
        assertEquals('G', data[0]);
    }

    @Test
    public void reversesXorShuffleXorWithOtherTables() {
        Random random = new Random(2);
        Decrypter decrypter = new Decrypter();
        random.nextBytes(decrypter.preXorKey);
        random.nextBytes(decrypter.postXorKey);
        // A random permutation of 0..1023 as the shuffle table.
        for (int j = 0; j < 0x400; j++) {
            int other = random.nextInt(j + 1);
            decrypter.shuffleIndex[j] = decrypter.shuffleIndex[other];
            decrypter.shuffleIndex[other] = j;
        }
        assertEquals(TEXT, decrypter.decrypt(encode(decrypter, random)));
    }

    @Test(expected = NegativeArraySizeException.class)
    public void emptyInputThrows() {
        new Decrypter().decrypt(new byte[0]);
    }

    /**
     * Encodes TEXT with the given Decrypter's tables: 1000 bytes of text and a random 24-byte
     * trailer a block, XOR with the second key, the forward shuffle, then XOR with the first key.
     */
    private static byte[] encode(Decrypter decrypter, Random random) {
        byte[] text = TEXT.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] trailer = new byte[24];
        for (int i = 0; i < text.length; i += 1000) {
            out.write(text, i, Math.min(1000, text.length - i));
            random.nextBytes(trailer);
            out.writeBytes(trailer);
        }
        byte[] data = out.toByteArray();
        xor(data, decrypter.postXorKey);
        for (int b = 0; b < data.length; b += 0x400) {
            int n = Math.min(0x400, data.length - b);
            int p = 0;
            // The swaps run forward, through the first n of the table's entries below n.
            for (int index : decrypter.shuffleIndex) {
                if (index < n && p < n) {
                    byte tmp = data[b + p];
                    data[b + p] = data[b + index];
                    data[b + index] = tmp;
                    p++;
                }
            }
        }
        xor(data, decrypter.preXorKey);
        return data;
    }

    // The byte at index i uses key[(i + 1) % 1024].
    private static void xor(byte[] data, byte[] key) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[(i + 1) % 0x400];
        }
    }
}
