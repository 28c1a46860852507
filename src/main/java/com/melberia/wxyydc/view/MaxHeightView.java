/*
 * A LinearLayout whose height is capped at 70% of the display height. Each constructor computes
 * the cap once. onMeasure then shrinks any larger height offered by the parent while keeping the
 * parent's measure mode.
 */
package com.melberia.wxyydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

/*MaxHeightView:支持限制最大高度的线性布局*/
public class MaxHeightView extends LinearLayout {
    /**
     * The cap in pixels. It stays 0 only if never computed, and onMeasure treats 0 as no limit.
     */
    public int maxHeight;

    public MaxHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateMaxHeight(context);
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateMaxHeight(context);
    }

    public MaxHeightView(Context context) {
        super(context);
        updateMaxHeight(context);
    }

    //更新最大高度（屏幕高度的70%）
    public final void updateMaxHeight(Context context) {
        // On a 2000 px tall display, maxHeight becomes (int)(2000 * 0.7) = 1400.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //noinspection deprecation
        maxHeight = (int) (wm.getDefaultDisplay().getHeight() * 0.7);
    }

    /**
     * With a cap of 1400, an offered size of 1800 is re-measured as 1400 in the same mode, while
     * 1200 is passed through unchanged.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取高度的测量模式
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        //获取给定值（可能的最大值）
        int size = MeasureSpec.getSize(heightMeasureSpec);
        //若给定的值，size大于maxHeight，则最大值取maxHeight；否则取size
        int maxHeightValue = (maxHeight > 0 && size > maxHeight) ? maxHeight : size;
        //保持原测量模式，用限制后的高度交由父类处理
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxHeightValue, mode)
        );
    }
}
