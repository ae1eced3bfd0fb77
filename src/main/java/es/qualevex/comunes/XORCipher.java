/*
 * Obscures strings by XORing their bytes with a fixed key, repeated across the text, and wrapping
 * the result in Base64. decode reverses both steps in the opposite order. Both directions convert
 * text with the platform default charset.
 */
package es.qualevex.comunes;

import android.util.Base64;

public class XORCipher {

    private static final String KEY = "YOUR_XOR_KEY_PLACEHOLDER_32CHARS"; // 32 caracteres

    public static String encode(String text) {
        byte[] xorBytes = xorWithKey(text.getBytes(), KEY.getBytes());
        return base64Encode(xorBytes);
    }

    public static String decode(String base64Text) {
        byte[] xorBytes = base64Decode(base64Text);
        return new String(xorWithKey(xorBytes, KEY.getBytes()));
    }

    private static byte[] xorWithKey(byte[] text, byte[] key) {
        byte[] result = new byte[text.length];
        for (int i = 0; i < text.length; i++) {
            // i % key.length cycles the key, so with a 32-byte key, text byte 32 uses key byte 0
            // again. XORing with the same key twice restores the input, which is what lets decode
            // reuse this method.
            result[i] = (byte) (text[i] ^ key[i % key.length]);
        }
        return result;
    }

    private static byte[] base64Decode(String base64Text) {
        return Base64.decode(base64Text, Base64.DEFAULT);
    }

    /**
     * Base64.DEFAULT wraps long output with line breaks, and base64Decode with DEFAULT accepts the
     * text either with or without them.
     */
    private static String base64Encode(byte[] data) {
        String encoded = Base64.encodeToString(data, Base64.DEFAULT);
        // Eliminar saltos de línea
        return encoded != null ? encoded.replaceAll("[\n\r]", "") : encoded;
    }


}
