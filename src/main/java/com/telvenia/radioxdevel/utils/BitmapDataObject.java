/*
 * Only the Base64 string is serialized. The constructor encodes the bitmap once, and getBitmap
 * decodes the string again whenever the transient field is empty, as after deserialization.
 */
package com.telvenia.radioxdevel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Holds a bitmap inside Serializable models. The image is kept as PNG bytes in a Base64 string,
 * so it survives both Java serialization and the Gson copy of the radio result in preferences;
 * the Bitmap itself is transient and decoded again on first use.
 */
public class BitmapDataObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Bitmap bitmap;
    private String pngBase64;

    /**
     * A null bitmap gives an object whose getBitmap returns null.
     */
    public BitmapDataObject(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            pngBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        }
    }

    public Bitmap getBitmap() {
        if (bitmap == null && pngBase64 != null) {
            byte[] bytes = Base64.decode(pngBase64, Base64.NO_WRAP);
            // Undecodable bytes give null, so getBitmap then returns null and tries to decode
            // again on the next call.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }
}
