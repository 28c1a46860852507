/*
 * A TextView that opens a drop-down PopupWindow with two DatePicker widgets for a start and an end
 * date, quick buttons for today, the last week and the last month, and reset and confirm buttons.
 * showPopup builds the window on its first call and reuses it later, so the picker values carry
 * over between openings. Each button passes a range string from CommonUtils.getDateRangeText, or
 * "" for reset, to the OnDateSelectListener, then restores the closed look and dismisses. Opening
 * tints the arrow and text with main_color, and updateIcon, which also runs from onDismiss, puts
 * back the down arrow and picture_color_font.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.CommonUtils;
import common.util.PictureUtils;

import com.melberia.wxyydc.R;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("AppCompatCustomView")
public class FilterDate
extends TextView
implements PopupWindow.OnDismissListener {
    /**
     * showPopup passes this view's tag to PictureUtils.parseDateRange to preset both pickers, but
     * only when it first builds the window.
     */
    public FilterDate anchor;
    public Context context;
    /**
     * Drawable ids for the open and closed arrow; -1 makes showPopup or updateIcon skip its icon
     * and colour change.
     */
    public int arrowUpRes;
    public int arrowDownRes;
    public PopupWindow popupWindow;

    /**
     * Popup size in pixels, used only when the PopupWindow is created; on API 24 and later
     * showPopup replaces the height before each showing.
     */
    public int popupWidth;
    public int popupHeight;
    /**
     * May be null; the buttons then skip reporting and the presets leave the pickers unchanged,
     * but the popup still closes.
     */
    public OnDateSelectListener listener;

    /**
     * The popup calls this however it closes (a button, the backdrop, an outside touch or the back
     * key), so the arrow returns to its closed state in every case.
     */
    @Override
    public void onDismiss() {
        this.updateIcon();
    }

    public void showPopup() {
        // The window and its pickers are built once and kept, so a range read from the tag is
        // applied only on the first opening.
        if (popupWindow == null) {
            LinearLayout listLayout = new LinearLayout(context);
            LinearLayout.LayoutParams mListLayoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            // Inflated without a parent, so the layout params are set by hand: full width, wrapped
            // height.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_date, null);
            view.setLayoutParams(mListLayoutParam);
            
            listLayout.addView(view);
            // Alpha 60 of 255 gives a black backdrop at about 24% opacity over the screen area
            // below the anchor.
            listLayout.setBackgroundColor(Color.argb(60, 0, 0, 0));
            popupWindow = new PopupWindow(listLayout, popupWidth, popupHeight);
            
            popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            // Focusable, a background drawable and outside-touchable together let touches outside
            // the window and the back key dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(this);
            
            // A tap on the dim backdrop around the dialog closes the popup without reporting a
            // range.
            listLayout.setOnClickListener(view1 -> popupWindow.dismiss());
            
            DatePicker start_date_view = view.findViewById(R.id.start);
            DatePicker end_date_view = view.findViewById(R.id.end);
            final Date[] savedRange = PictureUtils.parseDateRange(anchor.getTag());
            // A null result means there is no usable saved range, and the defaults below are used
            // instead.
            if (savedRange != null) {
                Calendar calendar = Calendar.getInstance();
                // savedRange[0] fills the start picker and savedRange[1] the end picker, so a non-null
                // result needs at least two entries.
                calendar.setTime(savedRange[0]);
                start_date_view.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                
                calendar.setTime(savedRange[1]);
                end_date_view.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } else {
                // With no saved range the start picker opens one month back and the end picker
                // keeps its own default; opened on 31 March, Calendar clamps the start to 28 or 29
                // February.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.MONTH, -1);
                start_date_view.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
            
            // Today: the end picker is set first, then the same Calendar sets the start, so both
            // ends are the current day.
            view.findViewById(R.id.btnToday).setOnClickListener(view1 -> {
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    setPickerDate(end_date_view, calendar);
                    setPickerDate(start_date_view, calendar);
                    listener.onDateSelected(CommonUtils.getDateRangeText(start_date_view, end_date_view));
                }
                this.updateIcon();
                popupWindow.dismiss();
            });
            // Week: the end is today and the start is six days earlier, seven days counting both
            // ends; Calendar.add carries across months and years, so 3 January gives 28 December.
            view.findViewById(R.id.btnWeek).setOnClickListener(view1 -> {
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    setPickerDate(end_date_view, calendar);
                    
                    calendar.add(Calendar.DAY_OF_YEAR, -6);
                    setPickerDate(start_date_view, calendar);
                    listener.onDateSelected(CommonUtils.getDateRangeText(start_date_view, end_date_view));
                }
                this.updateIcon();
                popupWindow.dismiss();
            });
            // Month: the end is today and the start is one month earlier, e.g. 15 May gives 15
            // April, and 31 March gives the last day of February.
            view.findViewById(R.id.btnMonth).setOnClickListener(view1 -> {
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    setPickerDate(end_date_view, calendar);
                    
                    calendar.add(Calendar.MONTH, -1);
                    setPickerDate(start_date_view, calendar);
                    listener.onDateSelected(CommonUtils.getDateRangeText(start_date_view, end_date_view));
                }
                this.updateIcon();
                popupWindow.dismiss();
            });
            // Reset reports an empty string and leaves the pickers as they are.
            view.findViewById(R.id.btn_reset).setOnClickListener(view1 -> {
                if (listener != null) {
                    listener.onDateSelected("");
                }
                this.updateIcon();
                popupWindow.dismiss();
            });
            // Confirm reports whatever the two pickers show now, including manual changes.
            view.findViewById(R.id.btn_commit).setOnClickListener(view1 -> {
                if (listener != null) {
                    listener.onDateSelected(CommonUtils.getDateRangeText(start_date_view, end_date_view));
                }
                this.updateIcon();
                popupWindow.dismiss();
            });
        }
        
        // Open look: the up arrow is tinted main_color through SRC_ATOP and the text takes the
        // same colour; updateIcon undoes both.
        if (arrowUpRes != -1) {
            Drawable drawable = getResources().getDrawable(arrowUpRes);
            // The icon is 8 dp wide and two thirds as tall, with the double result cut to int: 24
            // px wide at 3x density gives 16 px high.
            int w = CommonUtils.dp2px(context, 8);
            drawable.setBounds(0, 0, w, (int) (w / 1.5));
            drawable.setColorFilter(getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            setCompoundDrawables(null, null, drawable, null);
            setTextColor(getResources().getColor(R.color.main_color));
        }
        
        // From API 24 on, the height is set to the screen space below this view plus
        // CommonUtils.getNavigationBarHeight(context), replacing the full-screen height from the
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // Display height minus the anchor's bottom edge on screen; a 2000 px display with the
            // anchor ending at 300 px leaves 1700 px.
            final int spaceBelow = getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(spaceBelow + CommonUtils.getNavigationBarHeight(context));
        }
        // Shows the window just below this view, left-aligned with it.
        popupWindow.showAsDropDown(this);
    }
    
    /**
     * Calendar and DatePicker.updateDate both count months from zero, so the fields are copied
     * without an offset.
     */
    public final void setPickerDate(DatePicker picker, Calendar c) {
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The clicked view is ignored and only matches a click-handler signature.
     */
    public void onViewClick(View view) {
        this.showPopup();
    }

    public void setListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public FilterDate(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
    }

    /**
     * The inflater uses this constructor for XML layouts; it loads the arrow ids, shows the down
     * arrow at once and sets the popup size to the full display in pixels.
     */
    public FilterDate(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.init(context);
        this.updateIcon();
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        popupWidth = wm.getDefaultDisplay().getWidth();
        popupHeight = wm.getDefaultDisplay().getHeight();
    }

    public FilterDate(Context context) {
        super(context);
        this.context = context;
        this.initResources();
    }

    /**
     * The context argument is unused; only the arrow ids are loaded.
     */
    public final void init(Context context) {
        this.initResources();
    }

    public final void initResources() {
        this.arrowDownRes = R.drawable.arrow_down;
        this.arrowUpRes = R.drawable.arrow_up;
    }

    /**
     * Closed look: the untinted down arrow at the same 8 dp by two-thirds size, with the text in
     * picture_color_font; skipped when arrowDownRes is -1.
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
    
    
    /**
     * date is either "" after reset or the text CommonUtils.getDateRangeText builds from the two
     * pickers.
     */
    public interface OnDateSelectListener {
        void onDateSelected(String date);
    }
}
