/*
 * A TextView that, after setPopupView, shows a caller-supplied view in a drop-down PopupWindow
 * over a dim backdrop whenever it is clicked. The window is built on the first click and kept, so
 * the view it holds is fixed from then on. The ActionCallback gets onCancel each time the popup
 * opens and onConfirm each time it closes, by any route. The arrow and text colour switch between
 * the tinted up state in showPopup and the down state in updateIcon.
 */
package com.melberia.wxyydc.filtermenu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.CommonUtils;

import com.melberia.wxyydc.R;

import app.callback.ActionCallback;

@SuppressLint("AppCompatCustomView")
public class FilterMenu
extends TextView
implements PopupWindow.OnDismissListener {
    public Context context;
    public int arrowUpRes;
    public int arrowDownRes;
    public PopupWindow popupWindow;

    public int popupWidth;
    public int popupHeight;
    /**
     * Optional; a null listener only skips the onCancel and onConfirm calls.
     */
    public ActionCallback listener;

    /**
     * Every dismissal, including an outside touch, the back key or a backdrop tap, restores the
     * icon and reports onConfirm.
     */
    @Override
    public void onDismiss() {
        this.updateIcon();

        if (listener != null) {
            listener.onConfirm();
        }
    }

    public void showPopup(View view) {
        // Only the first call builds the window, so the view passed on later calls is ignored.
        if (popupWindow == null) {
            LinearLayout listLayout = new LinearLayout(context);
            // The content fills the whole window in both directions.
            LinearLayout.LayoutParams mListLayoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The view's own layout params are replaced; addView throws if the view already has a
            // parent, so it must not be attached elsewhere.
            view.setLayoutParams(mListLayoutParam);
            listLayout.addView(view);
            listLayout.setBackgroundColor(Color.argb(60, 0, 0, 0));
            // Width and height come from init, the full display in pixels.
            popupWindow = new PopupWindow(listLayout, popupWidth, popupHeight);
            
            popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(this);
            
            // A click that reaches the backdrop layout closes the popup, which then reports
            // onConfirm.
            listLayout.setOnClickListener(view1 -> popupWindow.dismiss());
        }
        // onCancel runs before the icon change and before the window is shown, on every opening.
        if (listener != null) {
            listener.onCancel();
        }
        // Open look, the same as FilterDate: up arrow 8 dp wide and two thirds as tall, tinted
        // with main_color, with the text in main_color.
        if (arrowUpRes != -1) {
            Drawable drawable = getResources().getDrawable(arrowUpRes);
            int w = CommonUtils.dp2px(context, 8);
            drawable.setBounds(0, 0, w, (int) (w / 1.5));
            drawable.setColorFilter(getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            setCompoundDrawables(null, null, drawable, null);
            setTextColor(getResources().getColor(R.color.main_color));
        }
        
        // From API 24 on, the height is set to the screen space below this view plus
        // CommonUtils.getNavigationBarHeight(context).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // Space from the anchor's bottom edge to the bottom of the display; e.g. 2000 − 300 =
            // 1700 px before the navigation bar height is added.
            final int spaceBelow = getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(spaceBelow + CommonUtils.getNavigationBarHeight(context));
        }
        popupWindow.showAsDropDown(this);
    }
    
    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Replaces any click listener set earlier on this view; each click passes the captured view to
     * showPopup.
     */
    public void setPopupView(final View view) {//设置菜单popupView
        setOnClickListener(view1 -> showPopup(view));
    }

    /**
     * All three constructors call init, so arrows and popup size are set however the view is
     * created; only the two-argument one also shows the down arrow at once.
     */
    public FilterMenu(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        this.init(context);
    }

    public FilterMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.init(context);
        int paddingTop = this.getPaddingTop();
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingBottom = this.getPaddingBottom();
        this.updateIcon();
    }

    public FilterMenu(Context context) {
        super(context);
        this.context = context;
        this.init(context);
    }
    
    public final void initResources() {
        this.arrowDownRes = R.drawable.arrow_down;
        this.arrowUpRes = R.drawable.arrow_up;
    }

    /**
     * Every constructor runs this: the arrows, and a popup that starts out the size of the full
     * display in pixels.
     */
    public final void init(Context context) {
        this.initResources();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        popupWidth = wm.getDefaultDisplay().getWidth();
        popupHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Closed look: untinted down arrow and picture_color_font text, skipped when arrowDownRes is
     * -1.
     */
    public final void updateIcon() {
        if (arrowDownRes != -1) {
            Drawable drawable = getResources().getDrawable(arrowDownRes);
            int w = CommonUtils.dp2px(context, 8);
            drawable.setBounds(0, 0, w, (int) (w / 1.5));
            setCompoundDrawables(null, null, drawable, null);
            setTextColor(getResources().getColor(R.color.picture_color_font));
        }
    }
}
