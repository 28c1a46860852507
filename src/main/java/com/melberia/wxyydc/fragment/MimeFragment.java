/*
 * Shows the signed-in user's membership state, avatar and nickname, and routes taps to login,
 * purchase, device info, about, QQ contact and upgrade checks. All data is read from the AppState
 * singleton each time refreshUserState runs. That happens on every onResume and whenever a local
 * broadcast with the action "com.melberia.wxyydc.userinfo" arrives. The views must be bound in
 * onCreateView before any refresh, because refreshUserState writes to them directly. The receiver
 * registered there is removed in onDestroyView.
 */
package com.melberia.wxyydc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.CommonUtils;

import com.melberia.wxyydc.R;
import com.melberia.wxyydc.activity.AboutActivity;
import com.melberia.wxyydc.activity.BuyVipActivity;
import com.melberia.wxyydc.activity.DeviceInfoActivity;
import com.melberia.wxyydc.activity.LoginSelectActivity;
import com.melberia.wxyydc.view.RoundImageView;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import app.image.ImageEngine;
import app.model.AppState;
import app.model.UserInfo;

/*MimeFragment:"我的"单页面*/
public class MimeFragment extends Fragment implements View.OnClickListener {

    //当前依赖的Activity
    public AppCompatActivity activity;
    //QQ群入口（默认隐藏）
    public RelativeLayout qqGroupLayout;
    //用户状态，非会员/会员过期/会员有效期至
    public TextView userStateText;
    //用户状态前面的图标
    public ImageView userStateImage;
    //网络头像icon
    public RoundImageView iconImage;
    //默认头像icon
    public ImageView avatarImage;
    //用户昵称
    public TextView nicknameText;
    //头像+昵称父布局
    public RelativeLayout headLayout;
    //购买会员按钮布局
    public LinearLayout buyLayout;
    /**
     * Kept as a field so onDestroyView can unregister the same instance that onCreateView
     * registered.
     */
    public BroadcastReceiver userInfoReceiver;

    /*刷新页面*/
    public static void refreshFragment(MimeFragment fragment) {
        // Static entry point used by the broadcast receiver to run the same refresh as onResume.
        fragment.refreshUserState();
    }

    /**
     * The argument bundle stays empty; nothing in this class reads arguments.
     */
    public static MimeFragment newInstance() {
        Bundle args = new Bundle();
        MimeFragment fragment = new MimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*刷新用户信息*/
    public final void refreshUserState() {
        // When configInfo.shms is on and vipStatus is not 100, the state label and icon are left
        // unchanged. The avatar, nickname and buy entry below are refreshed in every case.
        UserInfo userInfo = AppState.getInstance().userInfo;
        //未开启shms配置，或者用户为有效会员时，才刷新会员状态
        if (!AppState.getInstance().configInfo.shms || userInfo.vipStatus == 100) {
            //刷新状态label，非会员，有效期至，会员过期，更具状态的不同来获取显示文本
            userStateText.setText(
                    userInfo.vipStatus == 0 ? "您还不是会员" :
                            (
                                    userInfo.vipStatus == 101 ? "会员已过期" :
                                            (
                                                    userInfo.vipStatus == 100 ?
                                                            (userInfo.vipType == 4000 ? "您是永久会员" : ("会员有效期至 " + CommonUtils.formatDay(userInfo.endTime))) : ""))
            );
            //用户状态为会员，则需要显示有效期到几号，图标使用vip标志
            if (userInfo.vipStatus == 100) {
                // For vipStatus 100, this text replaces the one chosen just above, so the label
                // ends up in the date form even when vipType is 4000.
                userStateImage.setImageResource(R.drawable.state_vip);
                userStateText.setText("会员有效期：" + CommonUtils.formatDay(userInfo.endTime));
            } else {
                //用户状态为非会员，则需要显示请开通会员，图标使用非vip标志
                userStateImage.setImageResource(R.drawable.state_unvip);
                // Any status other than 100, such as 0, 101 or an unknown value, ends with this
                // prompt and the non-vip icon.
                userStateText.setText("开通会员享受更多服务哦");
            }
        }
        //刷新头像
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            //能够获取到网络头像时，加载网络头像
            avatarImage.setVisibility(View.INVISIBLE);
            // If anything in this block throws, the default avatar is used instead: iconImage
            // loses its background and avatarImage becomes visible again.
            try {
                //懒加载图片加载器单例，并加载网络头像
                if (ImageEngine.instance == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from each creating an ImageEngine.
                    synchronized (ImageEngine.class) {
                        if (ImageEngine.instance == null) {
                            ImageEngine.instance = new ImageEngine();
                        }
                    }
                }
                // The avatar URL is loaded into iconImage with the host activity as context;
                // avatarImage was hidden above so the loaded image shows.
                ImageEngine.instance.loadGridImage(activity, userInfo.avatar, iconImage);
            } catch (Exception e) {
                //设置头像，为默认头像
                iconImage.setBackground(null);
                avatarImage.setVisibility(View.VISIBLE);
            }
        } else {
            //设置头像，为默认头像
            iconImage.setBackground(null);
            avatarImage.setVisibility(View.VISIBLE);
        }
        //刷新昵称
        if (TextUtils.isEmpty(userInfo.openId)) {
            // An empty openId counts as logged out, whatever nickName holds.
            nicknameText.setText("请登录");
        } else {
            nicknameText.setText(userInfo.nickName);
        }

        //满足条件时隐藏购买会员入口
        if (AppState.isShmsEnabled()) {
            // GONE removes the buy entry from the layout entirely rather than leaving an empty
            // gap.
            buyLayout.setVisibility(View.GONE);
        } else {
            buyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view and click listener, then registers the refresh receiver. activity is cast
     * from getContext, so a host that is not an AppCompatActivity fails here with a
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //记录当前Activity
        activity = (AppCompatActivity) getContext();
        //将组件集布局交给当前View处理
        View view = inflater.inflate(R.layout.fragment_mime, container, false);
        //获取组件指针
        qqGroupLayout = view.findViewById(R.id.rlQQGroup);
        //设置按钮监听，并隐藏QQ群入口
        qqGroupLayout.setOnClickListener(this);
        // The QQ group row gets a listener but is hidden, and nothing in this class makes it
        // visible again.
        qqGroupLayout.setVisibility(View.GONE);
        view.findViewById(R.id.rlAbout).setOnClickListener(this);   //关于此app
        view.findViewById(R.id.rlUpgrade).setOnClickListener(this); //检查更新
        view.findViewById(R.id.rlQuestion).setOnClickListener(this);//设备信息界面
        view.findViewById(R.id.rlQQ).setOnClickListener(this);      //联系QQ
        userStateText = view.findViewById(R.id.tvUserState);        //用户状态文本
        userStateImage = view.findViewById(R.id.ivUserState);       //用户状态图片
        iconImage = view.findViewById(R.id.ivIcon);                 //头像 如果获取到网络图片，则使用此
        avatarImage = view.findViewById(R.id.ivAvatar);             //头像 如果不能获取到网络图片，则使用此
        nicknameText = view.findViewById(R.id.tvNickname);
        headLayout = view.findViewById(R.id.rlHead);
        buyLayout = view.findViewById(R.id.tvBuy);
        buyLayout.setOnClickListener(this);
        nicknameText.setOnClickListener(this);      //登录界面
        headLayout.setOnClickListener(this);        //登录界面，选择登录方式
        //刷新用户信息专用的本地广播接收者，只要收到刷新信息就刷新用户信息
        userInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any sender of the "com.melberia.wxyydc.userinfo" action triggers this
                // refresh. Each view registers one, and onDestroyView unregisters it.
                refreshFragment(MimeFragment.this);
            }
        };
        // A new receiver is created and registered for each view creation, so each one must be
        // matched by the unregister call in onDestroyView to avoid stacking duplicate refreshes.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                userInfoReceiver,
                new IntentFilter("com.melberia.wxyydc.userinfo")
        );
        //返回View
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so the receiver cannot refresh views that are being torn down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
        super.onDestroyView();
    }

    /**
     * Dispatches on the clicked view's id. The intents use the application context only to name
     * the target class, and the fragment itself starts them.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        //根据id的不同处理不同的点击事件
        switch (v.getId()) {
            case R.id.rlHead:   //登录
            // The head area and the nickname both open login selection, even when the user is
            // already logged in.
            case R.id.tvNickname:
                intent = new Intent(activity.getApplicationContext(), LoginSelectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.rlQQ: //联系QQ
                // Opens a chat using the number held in AppState's qqInfo.
                CommonUtils.openQqChat(
                        activity,
                        AppState.getInstance().qqInfo.num
                );
                break;
            case R.id.rlQQGroup:    //加入QQ群
                String groupKey = AppState.getInstance().qqInfo.groupKey;
                // An empty groupKey shows a network-error toast and returns without launching
                // anything.
                if (TextUtils.isEmpty(groupKey)) {
                    Toast.makeText(
                            activity,
                            "抱歉，网络异常，请重启软件后再试",
                            Toast.LENGTH_LONG
                    ).show();
                    return;
                }
                //通过QQ群key打开加群页面
                intent = new Intent();
                // groupKey is appended as-is to the end of a fixed URI, which has no encoding
                // step.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + groupKey));
                try {   //尝试打开并加入qq群，捕获到异常则显示异常
                    // With no app able to handle the URI, startActivity throws; the catch turns
                    // that into an install-QQ toast.
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(
                            activity,
                            "抱歉，您未安装手机QQ或安装的版本不支持，请先安装新版本QQ！",
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            case R.id.rlQuestion:   //跳转设备信息界面
                intent = new Intent(activity.getApplicationContext(), DeviceInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.rlAbout:      //关于此APP
                intent = new Intent(activity.getApplicationContext(), AboutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.tvBuy:        //会员选购，判断是否已登录，没有登录则先登录
                // Buying requires a login: an empty openId sends the user to login selection
                // instead of the purchase screen.
                if (TextUtils.isEmpty(AppState.getInstance().userInfo.openId)) {
                    intent = new Intent(activity.getApplicationContext(), LoginSelectActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    intent = new Intent(activity.getApplicationContext(), BuyVipActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.rlUpgrade:    //检查新版本
                // An empty Bugly app channel skips the check and reports the app as up to date;
                // otherwise the upgrade check runs through Beta.
                if (TextUtils.isEmpty(Bugly.getAppChannel())) {
                    Toast.makeText(activity, "已经是最新版本了", Toast.LENGTH_SHORT).show();
                } else {
                    Beta.checkUpgrade(true, false);
                }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows changes made on the login or purchase screens as soon
        // as the user returns here.
        refreshUserState();
    }
}
