// Stand-in for the SiliCompressor library: writes a smaller JPEG copy of an image.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SiliCompressor {
    private static final int MAX_SIDE = 1280;

    private SiliCompressor() {}

    public static SiliCompressor with(Context context) { return new SiliCompressor(); }

    /** Scales the image at imagePath down to at most MAX_SIDE pixels a side, saves it as JPEG in dir, returns its path. */
    public String compress(String imagePath, File dir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        dir.mkdirs();
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.getAbsolutePath();
    }
}
