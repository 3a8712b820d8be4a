/*
 * Crops a bitmap to a centred circle for Glide and strokes a coloured ring along its edge. The
 * constructor converts the border width from dp to pixels once and builds the stroke paint.
 * transform hands off to circleCrop, which cuts a centred square, paints it through a shader onto
 * a circle, then draws the ring inset by half the stroke. getId folds the stroke width and colour
 * into the cache key, so bitmaps with different borders are cached apart.
 */
package com.evrovan.haitao.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleTransform extends BitmapTransformation {

    private Paint borderPaint;
    private float strokeWidth;

    public CircleTransform(Context context, int bitmapBorderDp, int bitmapBorderColor) {
        super(context);
        // Uses the system display density, so 2 dp on a density-3 screen gives 6 px; the context
        // is only passed to the superclass.
        strokeWidth = bitmapBorderDp * Resources.getSystem().getDisplayMetrics().density;
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(bitmapBorderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested outWidth and outHeight are not used; the output side follows the source
        // bitmap.
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The square side is the shorter source edge less half the stroke, truncated. For example,
        // 200x300 with a 4 px stroke gives 198, so x = 1 and y = 51 centre the crop.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - strokeWidth / 2);
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // The pool may have no bitmap of this size and config, in which case a new one is
        // allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // draw bitmap border
        if (borderPaint != null) {
            // A stroke is centred on its path, so shrinking the radius by half the width keeps the
            // whole ring inside the bitmap. With r 99 and a 4 px stroke the radius is 97, and the
            // ring spans 95 to 99.
            float borderRadius = r - strokeWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }

        return result;
    }

    @Override
    public String getId() {
        // Two instances with the same stroke width and colour share cache entries.
        return getClass().getName() + strokeWidth + borderPaint.getColor();
    }
}
