/*
 * Stand-in for the image compressor ImageUploader calls as a.a.a.a_2 (not served). Own code
 * written from the caller's chain
 * new a_2(context).a(maxSize).a("JPEG").b(folder).a(sourceFile).a(): it scales the image down so
 * its longer side is at most maxSize and writes it in the format named into the folder.
 */
package a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class a_2 {
    private int maxSize = Integer.MAX_VALUE;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private String folder;
    private File source;

    public a_2(Context context) {
        folder = context.getCacheDir().getPath();
    }

    /** Longest side of the result in pixels. */
    public a_2 a(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** Output format by its Bitmap.CompressFormat name, e.g. "JPEG". */
    public a_2 a(String format) {
        this.format = Bitmap.CompressFormat.valueOf(format);
        return this;
    }

    /** Folder the result goes to; made if missing. */
    public a_2 b(String folder) {
        this.folder = folder;
        return this;
    }

    public a_2 a(File source) {
        this.source = source;
        return this;
    }

    /** Writes the scaled image and returns its file (quality 80, named after the clock, e.g. 123456789.jpeg). */
    public File a() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longSide <= 0) {
            throw new IOException("not an image: " + source);
        }
        // Decode at the largest power-of-two reduction that stays at or above maxSize.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        float scale = maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, System.nanoTime() + "." + format.name().toLowerCase());
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(format, 80, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }
}
