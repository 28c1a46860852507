/*
 * Draws its drawable either plainly or clipped to a circle or rounded rectangle. In the two shaped
 * modes, the drawable is first rendered through the image matrix into a view-sized bitmap. That
 * bitmap becomes a BitmapShader on the shared paint, and the shape is filled with it. The shape
 * and corner radius come from layout attributes read in the three-argument constructor. onMeasure
 * makes circle mode square.
 */
package com.melberia.wxyydc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.melberia.wxyydc.R;

/*RoundImageView:圆角，圆形的ImageView*/
public class RoundImageView extends AppCompatImageView {
    //圆角矩形
    private static final int ROUND_TYPE = 2;
    //圆形（默认方形）
    private static final int CIRCLE_TYPE = 1;
    //图像外框的圆角半径（默认值10dp）
    public int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics());
    //显示类型，一般用于设置是否是圆形等类型
    public int shapeMode = 0;
    //画笔，创建自带的特效
    public Paint paint;

    public RoundImageView(Context ctx) {
        super(ctx);
        // This constructor reads no attributes, so shapeMode stays 0 and drawing is plain.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Passing defStyleAttr 0 routes layout inflation through the constructor that reads shape_mode
     * and corner_radius.
     */
    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When corner_radius is not set, cornerRadius keeps the 10dp value from its field initializer.
     * When shape_mode is not set, the plain mode 0 is used.
     */
    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取布局文件参数，看是否自定义了圆角半径，或者显示类型
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        //设置shapeMode
        shapeMode = typedArray.hasValue(R.styleable.RoundImageView_shape_mode) ? typedArray.getInt(R.styleable.RoundImageView_shape_mode, 0) : 0;
        //设置cornerRadius
        cornerRadius = typedArray.hasValue(R.styleable.RoundImageView_corner_radius) ?
                typedArray.getDimensionPixelSize(R.styleable.RoundImageView_corner_radius, cornerRadius) : cornerRadius;
        //释放
        typedArray.recycle();
        //创建抗锯齿、位图过滤的画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /*drawableToBitmap:创建与View相同宽高的图像，
     * 按图像变化矩阵将Drawable绘制到其中后返回*/
    public final Bitmap drawableToBitmap(Drawable drawable) {
        //创建与<code>View</code>相同宽高的图像
        Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        //创建图像的直接访问形式，只能在该图像上进行绘制
        Canvas canvas = new Canvas(output);
        //获取图像的变化矩阵
        Matrix matrices = getImageMatrix();
        //如果矩阵存在，则将其合并到当前画布矩阵中
        if (matrices != null) {
            //将给定矩阵预合并到此画板中
            canvas.concat(matrices);
        }
        //为此画布绘制图像，图像被渲染为图像原样
        drawable.draw(canvas);
        // A new bitmap is allocated on each call, and onDraw calls this on every frame in the
        // shaped modes.
        return output;
    }

    /**
     * Nothing is drawn when there is no drawable or when it reports an intrinsic width or height
     * of 0.
     */
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        //获取源头图片可绘制对象，源头图片变化矩阵
        Drawable drawable = getDrawable();
        // The matrix is read before the null checks, because both the plain-draw shortcut and the
        // fallback branch depend on it.
        Matrix matrices = getImageMatrix();
        //如果原为空，则不处理
        if (drawable == null) {
            return;
        }
        //如果原图片的宽高为0，则不处理
        if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }
        //如果图形变化矩阵为空，且padding布局没设置，则直接将绘制的图像绘制到画布（未做任何处理）
        if (matrices == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            // With no matrix and no top or left padding, the drawable draws directly without
            // saving canvas state.
            drawable.draw(canvas);
        } else {//否则要进行的变换
            //需要保存到图层集的长度
            int saveCount = canvas.getSaveCount();
            //之后的变换，回退到此图层上
            canvas.save();
            //如果设置有边界裁剪，则在此画布上剪切出一个矩形（不绘制此矩形外的内容）
            if (getCropToPadding()) {
                final int scrollX = getScrollX();
                final int scrollY = getScrollY();
                // For a 100 px wide view with 8 px horizontal padding and no scroll, the clip
                // spans x from 8 to 92.
                canvas.clipRect(
                        scrollX + getPaddingLeft(),
                        scrollY + getPaddingTop(),
                        scrollX + getRight() - getLeft() - getPaddingRight(),
                        scrollY + getBottom() - getTop() - getPaddingBottom());
            }
            //调整当前画布坐标系，向右偏移Padding个左边距，向下偏移Padding个上边距
            canvas.translate(getPaddingLeft(), getPaddingTop());
            //shapeMode用于控制图像是否是圆形，圆角矩形等样式
            if (shapeMode == CIRCLE_TYPE) {
                // CLAMP repeats the bitmap's edge pixels wherever the shape reaches beyond the
                // bitmap.
                Bitmap circleBitmap = drawableToBitmap(drawable);
                paint.setShader(
                        new BitmapShader(
                                circleBitmap,
                                Shader.TileMode.CLAMP,
                                Shader.TileMode.CLAMP)
                );
                // The canvas is already translated by the padding, so the circle is centred in the
                // content area. The radius is half the content width, which fills it because
                // onMeasure makes circle mode square.
                int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                // For a 100×100 view with 10 px padding on every side, the content is 80 px wide,
                // so the circle is centred at (40, 40) in the translated canvas with a radius of
                // 40.
                canvas.drawCircle(contentWidth / 2, contentHeight / 2, contentWidth / 2, paint);
            } else if (shapeMode == ROUND_TYPE) {
                Bitmap roundBitmap = drawableToBitmap(drawable);
                paint.setShader(
                        new BitmapShader(
                                roundBitmap,
                                Shader.TileMode.CLAMP,
                                Shader.TileMode.CLAMP)
                );
                // The content area, in the canvas already translated by the padding.
                RectF rectF = new RectF(
                        0,
                        0,
                        getWidth() - getPaddingLeft() - getPaddingRight(),
                        getHeight() - getPaddingTop() - getPaddingBottom());
                // The same cornerRadius is used for the x and y radii, so corners are circular
                // arcs.
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            } else {    //shapeMode用于控制图像不是特殊图形，则进行正常的图像绘制，若矩阵存在则先完成变换
                if (matrices != null) {
                    // Plain mode applies the image matrix as a normal ImageView would, then draws
                    // the drawable unclipped.
                    canvas.concat(matrices);
                }
                drawable.draw(canvas);
            }
            // Restores to the recorded count so later drawing on the canvas does not inherit the
            // padding translation or clip.
            canvas.restoreToCount(saveCount);//回退图层
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //如果图像为圆形轮廓，强制其长宽贴合，长宽都取长宽的最小值
        if (shapeMode == CIRCLE_TYPE) {
            // After the normal measure, both sides are set to the smaller one, so 120×80 becomes
            // 80×80. Because min is symmetric, reading the height into width and the width into
            // height gives the same result.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredHeight();
            int height = getMeasuredWidth();
            width = height = Math.min(width, height);
            setMeasuredDimension(width, height);
        } else {
            //请求父组件给予指定宽高即可
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
