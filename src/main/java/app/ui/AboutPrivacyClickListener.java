/*
 * Click handler that opens WebViewActivity on the privacy policy page, passing the page title and
 * address in the extra.title and extra.url extras.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.melberia.wxyydc.activity.AboutActivity;
import com.melberia.wxyydc.activity.WebViewActivity;

public class AboutPrivacyClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutPrivacyClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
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
}
