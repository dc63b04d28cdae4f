/*
 * Decodes an image file at reduced size, applies its EXIF rotation and writes it out compressed;
 * it also detects GIFs by their header. compressAndSave calls loadRotatedBitmap. That method first
 * reads only the bounds, so calculateSampleSize can pick a power-of-two sample size, and then
 * decodes and rotates.
 */
package com.pritaren.galileo.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    static File compressAndSave(File srcFile, int maxWidth, int maxHeight,
                                Bitmap.CompressFormat format,
                                int quality, String cacheFile) throws IOException {
        File target = new File(cacheFile);
        File dir = target.getParentFile();
        // Creates missing parent folders first, because the FileOutputStream below cannot create
        // directories.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            Bitmap bitmap = loadRotatedBitmap(srcFile, maxWidth, maxHeight);
            out = new FileOutputStream(cacheFile);
            bitmap.compress(format, quality, out);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
        return new File(cacheFile);
    }

    static Bitmap loadRotatedBitmap(File srcFile, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile.getAbsolutePath(), bmOptions);
        bmOptions.inSampleSize = calculateSampleSize(bmOptions, maxWidth, maxHeight);
        bmOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), bmOptions);
        // decodeFile returns null for unreadable or non-image files, and this becomes an
        // IOException for the caller.
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + srcFile);
        }
        ExifInterface exif = new ExifInterface(srcFile.getAbsolutePath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Matrix matrix = new Matrix();
        // Only the three plain rotation tags are honoured; mirrored, normal or undefined
        // orientations leave the identity matrix.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


    }

    private static int calculateSampleSize(BitmapFactory.Options bmOptions, int maxWidth, int maxHeight) {
        int inSampleSize = 1;
        int srcHeight = bmOptions.outHeight;
        int srcWidth = bmOptions.outWidth;
        // Example: a 3000x4000 source against 612x816 gives halves of 1500 and 2000. Both still
        // meet their caps at size 1 and at size 2, so the size goes to 4; at 4, 2000/4 is 500,
        // below 816, so the loop stops. The decode uses inSampleSize 4, which gives about
        // 750x1000.
        if (srcHeight > maxHeight || srcWidth > maxWidth) {
            int heightRatio = srcHeight / 2;
            int widthRatio = srcWidth / 2;
            while ((heightRatio / inSampleSize >= maxHeight) && (widthRatio / inSampleSize >= maxWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static boolean isGif(File file) {
        boolean res = false;

        int len = 1024;
        byte[] buffer = new byte[len];
        // The buffered stream is marked so the header parser can read ahead and the position can
        // be reset; any read error is printed and reported as not a GIF.
        try (InputStream is = new RecyclableBufferedInputStream(new FileInputStream(file), buffer)) {
            is.mark(len);
            ImageHeaderParser parser = new ImageHeaderParser(is);
            ImageHeaderParser.ImageType imageType = parser.getType();
            is.reset();
            if (imageType == ImageHeaderParser.ImageType.GIF) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

}
