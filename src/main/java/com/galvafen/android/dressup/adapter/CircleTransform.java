/*
 * Picasso transformation that center-crops a bitmap to a square and paints it as an anti-aliased
 * circle on a transparent ARGB_8888 bitmap of the same size.
 */
package com.galvafen.android.dressup.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centers the crop: a 300x200 source gives size 200 and an x offset of 50.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        new Canvas(bitmap).drawCircle(r, r, r, paint);
        // createBitmap can return the source itself when no crop is needed, so that case is
        // recycled only once.
        if (squared != source) {
            squared.recycle();
        }
        // Picasso expects the input recycled when a new bitmap is returned.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Constant cache key Picasso uses to tell this output apart from other transforms of the
        // same image.
        return "circle";
    }
}
