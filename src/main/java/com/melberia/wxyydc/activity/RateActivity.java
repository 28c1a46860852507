package com.melberia.wxyydc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melberia.wxyydc.R;
import com.luck.picture.lib.dialog.PictureCustomDialog;

import app.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @ClassName RateActivity
 * @Description 用户评分
 */
public class RateActivity extends Activity {

    /**
     * Set in onCreate before showRateDialog runs, since the dialog and the preference calls use
     * it.
     */
    public Context context;
    /**
     * A field so the commit handler can read the final rating.
     */
    public RatingBar ratingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            Window window = getWindow();
            View decorView = window.getDecorView();
            // Lets the layout draw under a transparent status bar with dark status icons.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            // 需要设置这个flag才能设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        setContentView(R.layout.activity_rate);
        context = this;
        // The dialog is shown before the counter is updated, and any exception is swallowed, so a
        // preferences failure leaves the dialog up with the count unchanged.
        try {
            showRateDialog();
            if (PrefsUtil.prefs == null) {
                PrefsUtil.initPrefs(context);
            }
            // Starts from 0, so the first display stores 1; a stored 2 becomes 3.
            int showCount = PrefsUtil.prefs.getInt("p.show.rate.num", 0) + 1;
            if (PrefsUtil.prefs == null) {
                PrefsUtil.initPrefs(context);
            }
            SharedPreferences.Editor editor = PrefsUtil.prefs.edit();
            editor.putInt("p.show.rate.num", showCount);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public final void showRateDialog() {
        final PictureCustomDialog dialog = new PictureCustomDialog(context, R.layout.dialog_rate);
        // Touching outside does not close the dialog, so the buttons decide the outcome.
        dialog.setCanceledOnTouchOutside(false);
        TextView cancelText = dialog.findViewById(R.id.btn_cancel);
        TextView commitText = dialog.findViewById(R.id.btn_commit);
        final EditText commentEdit = dialog.findViewById(R.id.et_comment);
        ratingBar = dialog.findViewById(R.id.ratingBar);
        // Starts at 3 stars, above the threshold that reveals the comment box.
        ratingBar.setRating(3f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // At 2 stars or fewer the comment box shows; for example, 1.5 shows it and 2.5
                // hides it.
                if (rating <= 2) {
                    commentEdit.setVisibility(View.VISIBLE);
                } else {
                    commentEdit.setVisibility(View.GONE);
                }
            }
        });
        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (PrefsUtil.prefs == null) {
                    PrefsUtil.initPrefs(context);
                }
                SharedPreferences.Editor editor = PrefsUtil.prefs.edit();
                // Recorded before the rating is checked, so any submitted rating counts as rated.
                editor.putBoolean("p.has.rate", true);
                editor.commit();
                // Only 4 or 5 stars lead to the store; 3.5 takes the plain "submitted" path.
                if (ratingBar.getRating() >= 4f) {
                    Toast.makeText(context, "若有帮到您，在应用商店给我们个好评吧，谢谢！", Toast.LENGTH_LONG).show();
                    String packageName = context.getPackageName();
                    String googlePlayCommand = "market://details?id=";
                    try {
                        if (!TextUtils.isEmpty(packageName)) {
                            // If no app can handle the market link, the exception is caught and
                            // printed, and finish still runs.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayCommand + packageName));
                            String appPackageName = "";
                            if (!TextUtils.isEmpty(appPackageName)) {
                                intent.setPackage(appPackageName);
                            }
                            // Needed when starting an activity from a Context outside an existing
                            // task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "已提交！", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's date as an eight-digit yyyyMMdd string, kept as the day the user
                // declined.
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
                if (PrefsUtil.prefs == null) {
                    PrefsUtil.initPrefs(context);
                }
                SharedPreferences.Editor editor = PrefsUtil.prefs.edit();
                editor.putString("p.show.rate.lastday", today);
                editor.commit();
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }


}
