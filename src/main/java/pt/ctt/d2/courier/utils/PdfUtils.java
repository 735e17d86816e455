/*
 * Writes a Base64-encoded PDF to a content Uri and then offers the apps that can view it through a
 * chooser. The chooser is only launched after the write has completed. Failures to write or open
 * are logged and not reported to the caller.
 */
package pt.ctt.d2.courier.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class PdfUtils {

    /**
     * Creates and opens a pdf file chooser
     */
    private static void openPdfChooser(Context context, Uri pdfUri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfUri, "application/pdf");
        // The read grant lets the chosen app read the Uri's content. NO_HISTORY keeps the viewer
        // out of the back stack.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent intent = Intent.createChooser(pdfIntent, "Open with");
        try {
            // If no activity can handle the chooser, the error is only logged.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PdfUtils", "Failed to open PDF  " + e.getLocalizedMessage());
        }
    }

    /**
     * Writes a base64 pdf to the target pdfUri and opens it
     */
    public static void writeAndOpenPdf(Context context, Uri pdfUri, String pdfBytes64) {
        try {
            // Malformed Base64 throws IllegalArgumentException, which the IOException catch below
            // does not handle.
            byte[] data = Base64.decode(pdfBytes64, Base64.DEFAULT);
            OutputStream os = context.getContentResolver().openOutputStream(pdfUri);
            try {
                os.write(data);
                os.flush();
            } finally {
                // Closing in finally releases the stream even when write or flush throws.
                os.close();
            }
            openPdfChooser(context, pdfUri);
        } catch (IOException e) {
            Log.e("PdfUtils", "Failed to open PDF  " + e.getLocalizedMessage());
        }
    }

}
