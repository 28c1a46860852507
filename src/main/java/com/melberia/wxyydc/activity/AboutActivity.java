/*
 * Shows the about screen: the back, user agreement, privacy and QQ group rows each get their own
 * click listener built with this activity, and two text views show the app version and the QQ
 * support number.
 */
package com.melberia.wxyydc.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.PictureUtils;

import com.melberia.wxyydc.R;

import app.ui.AboutCloseClickListener;
import app.ui.AboutAgreementClickListener;
import app.ui.AboutPrivacyClickListener;
import app.ui.AboutQqClickListener;
import app.model.AppState;
import app.util.AppUtils;

public class AboutActivity extends BaseActivity {


    public Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PictureUtils.setupStatusBar(this, true);
        setContentView(R.layout.activity_about);
        context = this;

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new AboutCloseClickListener(this));

        RelativeLayout rlUserAgree = findViewById(R.id.rl_user_agree);
        rlUserAgree.setOnClickListener(new AboutAgreementClickListener(this));

        RelativeLayout rlUserPrivacy = findViewById(R.id.rl_user_privacy);
        rlUserPrivacy.setOnClickListener(new AboutPrivacyClickListener(this));

        TextView tvVersion = findViewById(R.id.tv_version);
        // Prefixes the version name with V, so a version name of 2.1.0 shows as V2.1.0.
        tvVersion.setText("V" + AppUtils.getVersionName(this));

        RelativeLayout mQQGroup = findViewById(R.id.rlQQGroup);
        mQQGroup.setOnClickListener(new AboutQqClickListener(this));

        TextView mTvQq = findViewById(R.id.tv_qq);
        // Read once from the AppState singleton when the screen is created; later changes to it
        // are not reflected until the activity is re-created.
        mTvQq.setText("QQ客服：" + AppState.getInstance().qqInfo.num);

    }


}
