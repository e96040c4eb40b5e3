package zxing.library;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Told of each code the scanner decodes (see ZXingFragment, a stand-in).
 */
public interface DecodeCallback {

    void handleBarcode(Result result, Bitmap barcode, float scaleFactor);
}
