package pt.ctt.d2.courier.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import pt.ctt.d2.courier.activities.base.BaseActivity;
import pt.ctt.d2.courier.utils.BitmapUtils;
import pt.ctt.d2.courier.utils.FileUtils;

/**
 * Scans a barcode: the camera takes a picture into the cache file, ZXing reads the code in it, and
 * the text returns with result code 1 in the "RESULT_BARCODE" extra. No code found, or the camera
 * cancelled, returns RESULT_CANCELED.
 */
public class ScannerActivity extends BaseActivity {
    private static final String PICTURE_FILE = "barcode.jpg";

    /**
     * @return The text of the barcode in the bitmap, or null when there is none.
     */
    public static String decode(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source =
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)))
                    .getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.cacheFileUri(PICTURE_FILE));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picture = BitmapUtils.decodeFileScaled(FileUtils.cacheFilePath(PICTURE_FILE), 1024);
        String code = resultCode == RESULT_OK && picture != null ? decode(picture) : null;
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(1, new Intent().putExtra("RESULT_BARCODE", code));
        }
        finish();
    }
}
