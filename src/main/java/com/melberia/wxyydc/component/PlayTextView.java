/*
 * Animates a playing indicator by swapping a TextView's left compound drawable through three icons
 * every 250 ms on a Handler. Cycling starts as soon as the view is constructed, and stopCycling
 * halts it, leaving the third icon shown. The cycling flag survives detaching:
 * onDetachedFromWindow only removes the pending tick, and onAttachedToWindow restarts from the
 * first icon.
 */
package com.melberia.wxyydc.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melberia.wxyydc.R;

public class PlayTextView extends AppCompatTextView {
    public Handler handler;
    public Runnable runnable;
    public int index;
    public boolean cycling;
    
    public int[] ICONS = new int[]{R.drawable.voice_icon1, R.drawable.voice_icon2, R.drawable.voice_icon3};

    public PlayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //开始轮询
        startCycling();
    }

    private void setDrawableLeft(int id) {
        if (id == 0) {
            setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawableLeft = getResources().getDrawable(id);
            //设置drawable的宽高
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            setCompoundDrawables(drawableLeft, null, null, null);
        }
    }
    
    public void startCycling() {
        this.cycling = true;
        this.index = 0;
        if (handler == null) {
            handler = new Handler();
        }
        if (runnable == null) {
            // The runnable is created once and reused, so removeCallbacks matches the pending
            // tick.
            this.runnable = new Runnable() {
                @Override
                public void run() {
                    // The next tick is re-posted before the icon changes, so it keeps running
                    // until stopCycling or leaving the window removes it.
                    handler.postDelayed(this, 250);
                    // index counts ticks: 0, 1 and 2 show voice_icon1 to voice_icon3, and 3 wraps
                    // back to voice_icon1.
                    setDrawableLeft(ICONS[index++ % 3]);
                }
            };
        }
        // Removing first keeps a single chain of ticks when startCycling runs again, as it does
        // from the constructor and from onAttachedToWindow. The first icon appears after 30 ms.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 30);
    }

    public void stopCycling(){
        setDrawableLeft(ICONS[2]);
        this.cycling = false;
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Off screen the icon stops; it cycles again once the view is back, if it was cycling.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            startCycling();
        }
    }

}
