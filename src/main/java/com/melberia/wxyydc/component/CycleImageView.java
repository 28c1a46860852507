/*
 * Draws the image as a circle. onDraw turns the drawable into a bitmap, scales it onto a square
 * the size of the view's shorter side, and paints a circle filled through a BitmapShader. Bitmap
 * drawables are used directly and color drawables are first painted into a new bitmap of their
 * bounds. Any other drawable, or none, falls back to normal ImageView drawing. The shader is
 * cached and rebuilt only when a different bitmap arrives.
 */
package com.melberia.wxyydc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CycleImageView extends AppCompatImageView {
    public Bitmap bitmap;
    public BitmapShader bitmapShader;
    public Matrix matrix = new Matrix();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CycleImageView(Context context) {
        super(context);
    }

    public CycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bm = null;
        if (drawable instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            Rect rect = drawable.getBounds();
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;
            int color = ((ColorDrawable) drawable).getColor();
            // createBitmap needs a width and height above zero, so this path relies on the color
            // drawable having non-empty bounds.
            Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap2).drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            bm = bitmap2;
        }
        if (bm != null) {
            float size = (float) Math.min(getWidth(), getHeight());
            if (this.bitmapShader == null || !bm.equals(this.bitmap)) {
                this.bitmap = bm;
                this.bitmapShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            BitmapShader bitmapShader2 = this.bitmapShader;
            if (bitmapShader2 != null) {
                // Each axis is scaled separately, so the aspect ratio is not kept. In a 200x300
                // view the size is 200, and a 100x50 bitmap gets scales 2 and 4 to fill a 200x200
                // square.
                this.matrix.setScale(size / ((float) bm.getWidth()), size / ((float) bm.getHeight()));
                this.bitmapShader.setLocalMatrix(this.matrix);
            }
            this.paint.setShader(this.bitmapShader);
            float radius = size / 2.0f;
            // The centre and radius are both size/2, so the circle sits in the top-left square of
            // the view.
            canvas.drawCircle(radius, radius, radius, this.paint);
            return;
        }
        super.onDraw(canvas);
    }
}
