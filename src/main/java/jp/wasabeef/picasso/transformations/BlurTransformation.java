/*
 * A Picasso transformation that shrinks the source by the sampling factor and then blurs it with
 * the given radius. It uses RenderScript from API 18 and otherwise falls back to a Java blur. key
 * encodes both settings, so instances with different settings are cached separately.
 */
package jp.wasabeef.picasso.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.squareup.picasso.Transformation;

import jp.wasabeef.picasso.transformations.internal.FastBlur;
import jp.wasabeef.picasso.transformations.internal.RSBlur;

public class BlurTransformation implements Transformation {

  private static int DEFAULT_RADIUS = 25;
  /**
   * A sampling of 1 keeps the full size, with no downscaling before the blur.
   */
  private static int DEFAULT_SAMPLING = 1;

  private Context context;

  private int radius;
  private int sampling;

  public BlurTransformation(Context context) {
    this(context, DEFAULT_RADIUS, DEFAULT_SAMPLING);
  }

  public BlurTransformation(Context context, int radius, int sampling) {
    // Keeping the application context rather than the one passed in means this transformation does
    // not hold on to a caller's activity.
    this.context = context.getApplicationContext();
    this.radius = radius;
    this.sampling = sampling;
  }

  @Override public Bitmap transform(Bitmap source) {
    // Integer division drops the fraction, for example 1000x750 with sampling 4 gives 250x187; a
    // sampling of 0 throws ArithmeticException.
    int scaledWidth = source.getWidth() / sampling;
    int scaledHeight = source.getHeight() / sampling;

    Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    // Scaling the canvas by 1/sampling draws the whole source into the smaller bitmap, and the
    // filter flag smooths the downscale.
    canvas.scale(1 / (float) sampling, 1 / (float) sampling);
    Paint paint = new Paint();
    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
    canvas.drawBitmap(source, 0, 0, paint);

    if (Build.VERSION.SDK_INT >= 18) {
      try {
        bitmap = RSBlur.blur(context, bitmap, radius);
      } catch (RSRuntimeException e) {
        // RenderScript unavailable, blur in Java instead
        bitmap = FastBlur.blur(bitmap, radius, true);
      }
    } else {
      bitmap = FastBlur.blur(bitmap, radius, true);
    }

    // Picasso's Transformation contract requires recycling the source when a new bitmap is
    // returned.
    source.recycle();

    return bitmap;
  }

  @Override public String key() {
    return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
  }
}
