/*
 * Runs the launch screen. onCreate places the logo according to screen shape, builds a fade-in for
 * it and rise-and-fade sets for the name and slogan, then asks for the internet permission. An
 * already granted permission, or any answer to request 100, leads to showDeclareDialog. On first
 * launch that method holds everything behind an agree/decline dialog whose two links are clickable
 * spans. Agreeing, or any later launch, reaches initSdkAndStart, which sets up the conversion
 * libraries, export paths and analytics, starts the logo fade and, 3000 ms later, has
 * splashHandler open MainActivity and close this screen.
 */
package com.melberia.wxyydc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.CommonUtils;

import com.melberia.wxyydc.MainActivity;
import com.melberia.wxyydc.R;
import com.melberia.wxyydc.application.MainApplication;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.umeng.commonsdk.UMConfigure;
import com.weicheng.amrconvert.AmrConvertUtils;

import app.ui.PrivacyPolicySpan;
import app.ui.UserAgreementSpan;
import app.settings.InitManager;
import app.util.PrefsUtil;
import app.util.StoragePaths;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class SplashActivity extends BaseActivity {
    public AnimationSet sloganAnimationSet;
    public Context context;
    public Animation logoFadeAnimation;
    public AnimationSet nameAnimationSet;
    public ImageView avatarView;
    public ImageView nameView;
    public TextView sloganView;
    /**
     * Any message starts MainActivity and then finishes this activity, so the splash is not left
     * behind it. The message code 1 sent by initSdkAndStart is not checked.
     */
    public Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent main = new Intent(SplashActivity.this.context, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SplashActivity.this.context.startActivity(main);
            finish();
        }
    };

    /**
     * Called only from showDeclareDialog, either directly when no declaration is pending or from
     * the accept button.
     */
    public final void initSdkAndStart() {
        AmrConvertUtils.initialize();
        RxFFmpegInvoke.getInstance().initialize();
        StoragePaths.exportDirName = getString(R.string.app_name);
        // Export locations derive from the app name. For a name "Rec", exportRelPath becomes
        // "DCIM/Rec" and exportName becomes "Rec" followed by a fixed subfolder.
        StoragePaths.exportRelPath = new StringBuilder("DCIM/").append(StoragePaths.exportDirName).toString();
        StoragePaths.exportName = new StringBuilder().append(StoragePaths.exportDirName).append("/微信语音").toString();
        InitManager.getInstance(this).initialized = false;
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", null, 1, "");
        InitManager.getInstance(getApplicationContext()).loadInitInfo();
        this.avatarView.startAnimation(this.logoFadeAnimation);
        // After 3000 ms splashHandler receives message 1 and switches to MainActivity. The logo
        // fade started above lasts 800 ms.
        this.splashHandler.sendEmptyMessageDelayed(1, 3000L);
    }

    /**
     * Shows the declaration dialog while needsDeclare is true. Accepting stores false,
     * so later launches go straight to initSdkAndStart.
     */
    public final void showDeclareDialog() {
        if (PrefsUtil.needsDeclare(getApplicationContext())) {
            PictureCustomDialog dialog = new PictureCustomDialog(this, R.layout.dialog_declare);
            dialog.setCanceledOnTouchOutside(false);
            TextView cancel = dialog.findViewById(R.id.btn_cancel);
            TextView ok = dialog.findViewById(R.id.btn_ok);
            TextView contentView = dialog.findViewById(R.id.tv_content);
            String msg = getString(R.string.declare);
            SpannableStringBuilder span = new SpannableStringBuilder(msg);
            // The ranges are fixed character offsets into the declare string, with the end
            // excluded, so each covers 4 characters. They must be updated whenever that string's
            // text changes, and an offset past its length makes setSpan throw.
            span.setSpan(new UserAgreementSpan(this), 97, 101, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new PrivacyPolicySpan(this), 104, 108, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight stops the clicked link from being painted with a background.
            contentView.setHighlightColor(Color.TRANSPARENT);
            contentView.setText(span);
            // LinkMovementMethod is what lets the clickable spans receive taps; without it the
            // text only displays.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            ok.setOnClickListener(v -> {
                dialog.dismiss();
                // The flag is stored before initBugly runs, because initBugly returns early while
                // needsDeclare is still true.
                PrefsUtil.setNeedsDeclare(getApplicationContext(), false);
                initSdkAndStart();
                ((MainApplication) getApplicationContext()).initBugly();
            });
            // Declining closes the splash without storing the flag, so the dialog appears again on
            // the next launch.
            cancel.setOnClickListener(v -> {
                dialog.dismiss();
                finish();
            });
            // Back-key cancellation is treated like declining. Touches outside were disabled
            // above, so the two buttons and back are the ways out of the dialog.
            dialog.setOnCancelListener(dialog1 -> {
                finish();
            });
            dialog.show();
            return;
        }
        initSdkAndStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as unhandled, and super is not called, so the default
        // Activity.onKeyDown handling is skipped while the splash is shown.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_splash);
        Display disp = getWindowManager().getDefaultDisplay();
        int screenWidth = disp.getWidth();
        int screenHeight = disp.getHeight();
        // Height over width decides the logo margin. A 1080x1920 screen gives 1.78, so the logo
        // gets a 150 dp top margin; a 1080x2340 screen gives 2.17 and a 250 dp margin.
        float ratio = (((float) screenHeight) * 1.0f) / ((float) screenWidth);
        ImageView imageView = findViewById(R.id.ivAvatar);
        this.avatarView = imageView;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (ratio <= 1.808) {
            ((RelativeLayout.LayoutParams) lp).setMargins(0, CommonUtils.dp2px(this, 150.0f), 0, 0);
        } else {
            ((RelativeLayout.LayoutParams) lp).setMargins(0, CommonUtils.dp2px(this, 250.0f), 0, 0);
        }
        this.avatarView.setLayoutParams(lp);
        this.nameView = findViewById(R.id.tv_name);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.logoFadeAnimation = alphaAnimation;
        alphaAnimation.setFillAfter(true);
        this.logoFadeAnimation.setDuration(800);
        // TranslateAnimation takes deltas from the view's own position, so the name ends 200 px
        // above where it starts.
        Animation translateAnimation = new TranslateAnimation(this.nameView.getX(), this.nameView.getX(), this.nameView.getY(), this.nameView.getY() - 200.0f);
        translateAnimation.setDuration(900);
        Animation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation2.setDuration(900);
        // With false, each child keeps its own interpolator. The 900 ms start offset makes the
        // name begin after the 800 ms logo fade, and fill-after keeps its final state.
        AnimationSet animationSet = new AnimationSet(false);
        this.nameAnimationSet = animationSet;
        animationSet.addAnimation(translateAnimation);
        this.nameAnimationSet.addAnimation(alphaAnimation2);
        this.nameAnimationSet.setFillAfter(true);
        this.nameAnimationSet.setStartOffset(900);
        this.sloganView = findViewById(R.id.tv_slogan);
        Animation translateAnimation2 = new TranslateAnimation(this.sloganView.getX(), this.sloganView.getX(), this.sloganView.getY(), this.sloganView.getY() - 200.0f);
        translateAnimation2.setDuration(900);
        Animation alphaAnimation3 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation3.setDuration(900);
        AnimationSet animationSet2 = new AnimationSet(false);
        this.sloganAnimationSet = animationSet2;
        animationSet2.addAnimation(translateAnimation2);
        this.sloganAnimationSet.addAnimation(alphaAnimation3);
        this.sloganAnimationSet.setFillAfter(true);
        // The 1800 ms offset lets the slogan begin once the name's 900 ms offset plus its 900 ms
        // run have passed.
        this.sloganAnimationSet.setStartOffset(1800);
        // Both other branches send the same request with code 100.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            showDeclareDialog();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 100);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is acted on, and grantResults is not read, so the flow continues
        // to the dialog whether or not the permission was granted.
        if (requestCode == 100) {
            showDeclareDialog();
        }
    }
}
