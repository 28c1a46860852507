/*
 * Hosts three tab fragments switched by a bottom navigation bar, keeping only the selected one
 * visible. showFragment finds fragments by the tag "fragment" plus their index and adds them from
 * the fragments list on first use, so onCreate, the navigation listener and onRestoreInstanceState
 * all route through it. currentPosition is saved under last_position and read back on restore. A
 * network receiver is registered in onCreate and unregistered in onDestroy, and onResume may open
 * the rate screen.
 */
package com.melberia.wxyydc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.util.PictureUtils;

import com.melberia.wxyydc.activity.BaseActivity;
import com.melberia.wxyydc.activity.RateActivity;
import com.melberia.wxyydc.fragment.HomeFragment;
import com.melberia.wxyydc.fragment.ManageFragment;
import com.melberia.wxyydc.fragment.MimeFragment;
import com.melberia.wxyydc.receiver.NetWorkChangReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.bugly.beta.Beta;

import app.settings.InitManager;
import app.settings.RatePrompter;
import app.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    public BottomNavigationView bottomNavigation;
    public List<Fragment> fragments;
    public Fragment currentFragment;
    public Fragment previousFragment;
    /**
     * Index of the fragment last shown; it starts at 0, which is why the first showFragment(0)
     * takes the same-position branch.
     */
    public int currentPosition;
    public Context context;


    public NetWorkChangReceiver networkReceiver = new NetWorkChangReceiver();


    /**
     * 显示碎片页面
     *
     * @param position 页码index
     */
    public final void showFragment(int position) {

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        // Lookups go by tag, so fragments the FragmentManager re-created after a configuration
        // change are reused instead of the fresh instances in fragments.
        currentFragment = supportFragmentManager.findFragmentByTag("fragment" + position);
        previousFragment = supportFragmentManager.findFragmentByTag("fragment" + currentPosition);


        // Switching tabs, e.g. from 0 to 1: fragment0 is hidden and, when fragment1 has no tag
        // match yet, fragments.get(1) is added under "fragment1"; going back to 0 later just shows
        // the existing fragment0.
        if (position != currentPosition) {
            if (previousFragment != null) {
                transaction.hide(previousFragment);
            }
            if (currentFragment == null) {
                currentFragment = fragments.get(position);
                transaction.add(R.id.fl_container, currentFragment, "fragment" + position);
            } else {
                transaction.show(currentFragment);
            }
        }

        // Same position: the fragment is only added if it is missing, as on the very first call;
        // otherwise the committed transaction is empty.
        if (position == currentPosition) {
            if (currentFragment == null) {
                currentFragment = fragments.get(position);
                transaction.add(R.id.fl_container, currentFragment, "fragment" + position);
            }
        }

        transaction.commit();

        currentPosition = position;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // 设置页面布局
        setContentView(R.layout.activity_main);

        PictureUtils.setupStatusBar(this, true);

        // 绑定碎片容器和控件
        fragments = new ArrayList<>();
        fragments.add(HomeFragment.newInstance());
        fragments.add(ManageFragment.newInstance());
        fragments.add(MimeFragment.newInstance());

        bottomNavigation = findViewById(R.id.nav_bottom);
        bottomNavigation.setItemBackground(null);
        bottomNavigation.setItemIconTintList(null);
        // On re-creation the initial tab is skipped here because onRestoreInstanceState shows the
        // saved one.
        if (savedInstanceState == null) {
            showFragment(0);
        }

        // Maps the three menu item ids to list indexes 0 to 2; returning true marks the item as
        // selected, even for an unknown id.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {

            switch (item.getItemId()) {
                case R.id.nav_home:
                    showFragment(0);
                    break;
                case R.id.nav_manage:
                    showFragment(1);
                    break;
                case R.id.nav_mime:
                    showFragment(2);
                    break;
                default:
                    break;
            }
            return true;


        });


        //网络监听注册
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(networkReceiver, filter);


        boolean needsDeclare = PrefsUtil.needsDeclare(this);
        // Beta.init runs only once the declaration has been accepted.
        if (!needsDeclare) {
            Beta.init(getApplicationContext(), false);
        }

        InitManager.getInstance(this).initialized = false;

        // 预加载
        InitManager.getInstance(this.getApplicationContext()).loadInitInfo();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the tab saved in onSaveInstanceState and shows it; because currentPosition now
        // equals the argument, showFragment only adds the fragment if its tag is not found.
        currentPosition = savedInstanceState.getInt("last_position");
        showFragment(currentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Checked on every resume; when it returns true RateActivity is started in a new task,
            // and any exception from the check or the start is dropped.
            if (RatePrompter.shouldShowRatePrompt(context)) {
                Intent intent = new Intent(context, RateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {

        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("last_position", currentPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has nothing to show.
        return true;
    }
}
