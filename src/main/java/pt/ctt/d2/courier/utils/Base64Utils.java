package pt.ctt.d2.courier.utils;

import android.util.Base64;

public class Base64Utils {

    /** Decodes and returns a Base64 string, null if the input is null */
    public static byte[] decode(String base64) {
        return base64 != null ? Base64.decode(base64, Base64.DEFAULT) : null;
    }

    /** Encodes and returns a bytes array to a Base64 string, null if the input is null */
    public static String encode(byte[] bytes) {
        // Base64.DEFAULT, so the output has padding and a line break every 76
        // characters.
        return bytes != null ? Base64.encodeToString(bytes, Base64.DEFAULT) : null;
    }

}
