/*
 * Helps load a photo upright and smaller: read its EXIF rotation, decode it downsampled, then
 * rotate the bitmap by that angle. The shared _instance holds no state.
 */
package com.calledor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/*
 * Class		: Photo
 *
 * Content		: 이미지 회전, 축소 Util
 */
public class Photo {
    public static final Photo _instance = new Photo();

    // EXIF 방향 정보를 회전 각도로 바꾼다 (정보가 없으면 0)
    public int GetExifOrientation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations give an angle; mirrored orientations, a missing tag
            // or an unreadable file leave 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            Log.e("Photo", "GetExifOrientation IOException : " + e.toString());
        }
        return degree;
    }

    // inSampleSize 로 축소해서 읽는다 (읽지 못하면 null)
    public Bitmap decodeFile(String filepath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sampleSize of 4 reads a 4000x3000 photo as about 1000x750; other values are rounded
        // down to a power of two.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filepath, options);
    }

    public Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // createBitmap may hand back the source itself; only a new copy lets the source be
        // recycled, so callers must keep using the returned bitmap.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
