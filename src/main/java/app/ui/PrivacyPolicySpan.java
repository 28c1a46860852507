/*
 * Clickable span for splash-screen text. On click it opens WebViewActivity on the privacy policy
 * page, and it draws its text underlined in the main_color resource.
 */
package app.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melberia.wxyydc.R;
import com.melberia.wxyydc.activity.SplashActivity;
import com.melberia.wxyydc.activity.WebViewActivity;

public class PrivacyPolicySpan extends ClickableSpan {
    public final SplashActivity activity;

    public PrivacyPolicySpan(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity.context, WebViewActivity.class);
        intent.putExtra("extra.title", "隐私政策");
        intent.putExtra("extra.url", "http://docs.example/privacy_policy.html");
        // NEW_TASK lets startActivity succeed even when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The super call applies the default link style first, and the colour and underline set
        // below then override it.
        super.updateDrawState(textPaint);
        textPaint.setColor(this.activity.getResources().getColor(R.color.main_color));
        textPaint.setUnderlineText(true);
    }
}
