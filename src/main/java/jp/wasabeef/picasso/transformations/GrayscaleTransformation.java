/*
 * Draws the source into a new bitmap of the same size through a colour matrix with zero
 * saturation, giving a grayscale copy. The source is then recycled.
 */
package jp.wasabeef.picasso.transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class GrayscaleTransformation implements Transformation {

    @Override public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 maps each pixel to a gray of its luminance and keeps alpha.
        matrix.setSaturation(0);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0f, 0f, paint);
        // Recycling only after the draw matters because drawBitmap still reads the source.
        source.recycle();

        return result;
    }

    @Override public String key() {
        // The key is constant because this transformation has no parameters.
        return "GrayscaleTransformation()";
    }
}
