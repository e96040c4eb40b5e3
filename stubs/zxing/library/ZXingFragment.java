package zxing.library;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the scanner fragment of an outside library (a camera preview decoding codes with
 * ZXing), which is not rebuilt here: the camera is a device. Its view is an empty frame; a frame
 * handed to {@link #decodeFrame(Bitmap)}, as the camera would, is decoded with ZXing's core and a
 * code found goes to the decode callback.
 */
public class ZXingFragment extends Fragment {

    private DecodeCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    /** Decodes a camera frame; false when it holds no code. */
    public boolean decodeFrame(Bitmap frame) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))));
            if (callback != null) {
                callback.handleBarcode(result, frame, 1f);
            }
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }
}
