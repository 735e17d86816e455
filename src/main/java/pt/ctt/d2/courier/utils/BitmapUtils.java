package pt.ctt.d2.courier.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Converts a Bitmap to a Base64 PNG string
     */
    public static String toBase64(Bitmap bitmap) {
        return Base64Utils.encode(toPngBytes(bitmap));
    }

    /**
     * Returns a Bitmap compressed as PNG bytes
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    //
    // Scaled decode
    //

    /**
     * Decodes and scales bitmaps so the decoded bitmap doesn't exceed {@code maxSize} pixels,
     * in both width and height. {@code maxSize} is capped at {@code 2048}
     */
    private static Bitmap decodeScaled(int maxSize, Callbacks.Function<Bitmap, BitmapFactory.Options> decoder) {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        opt.inJustDecodeBounds = true;
        decoder.apply(opt);

        final int w = opt.outWidth;
        final int h = opt.outHeight;
        final int max = Math.min(maxSize, 2048);
        int i = 0;
        // Finds the smallest power-of-two shift that fits the longer side. For 5000x3000 with max
        // 1024: 5000>>2=1250, 5000>>3=625, so i=3 and the sample size is 8.
        while (Math.max(w, h) >> i > max && i < 32) {
            i++;
        }

        // i reaches 32 only when max is negative, because any size shifted 31 places is 0. Null is
        // returned then.
        if (i >= 32) {
            return null;
        }

        final BitmapFactory.Options opt2 = new BitmapFactory.Options();
        opt2.inSampleSize = 1 << i;

        // The decoder runs twice, so its source must be readable twice, as a byte array or file
        // path is.
        return decoder.apply(opt2);
    }

    /**
     * Decodes a scaled Bitmap from a Base64 string. Accepts null input
     */
    public static Bitmap decodeBase64Scaled(String base64, int maxSize) {
        return decodeBytesScaled(Base64Utils.decode(base64), maxSize);
    }

    /** Decodes a scaled Bitmap from an encoded bytes array */
    public static Bitmap decodeBytesScaled(final byte[] bytes, int maxSize) {
        // Null bytes return null without decoding.
        return bytes != null
                ? decodeScaled(maxSize, new Callbacks.Function<Bitmap, BitmapFactory.Options>() {
                    @Override
                    public Bitmap apply(BitmapFactory.Options opt) {
                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
                    }
                })
                : null;
    }

    /** Decodes a scaled Bitmap from an encoded file path */
    public static Bitmap decodeFileScaled(final String path, int maxSize) {
        return decodeScaled(maxSize, new Callbacks.Function<Bitmap, BitmapFactory.Options>() {
            @Override
            public Bitmap apply(BitmapFactory.Options opt) {
                return BitmapFactory.decodeFile(path, opt);
            }
        });
    }

}
