/*
 * Shows facts about the device: brand, model, Android release, total RAM, external storage free
 * over total, and the CPU "Hardware" field from /proc/cpuinfo, along with the user's openId. The
 * hardware values are read once in onCreate, while the openId is reloaded from AppState on every
 * onResume. Tapping the openId row copies its current text to the clipboard.
 */
package com.melberia.wxyydc.activity;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.util.PictureUtils;

import com.melberia.wxyydc.R;

import app.ui.FinishClickListener;
import app.model.AppState;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoActivity extends BaseActivity {

    public TextView brandView;
    public TextView modelView;
    public TextView apiLevelView;
    public TextView ramView;
    public TextView storageView;
    public TextView cpuView;
    public TextView openIdView;
    public RelativeLayout openIdRow;
    public Context context;

    /**
     * 内容复制到粘贴板
     *
     * @param content 文本内容
     */
    public void copyToClipboard(Context context, String content) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", content);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PictureUtils.setupStatusBar(this, true);
        setContentView(R.layout.activity_deviceinfo);
        this.context = this;

        // Back button
        ImageView backButton = findViewById(R.id.btn_back);
        FinishClickListener finishClickListener = new FinishClickListener(this);
        backButton.setOnClickListener(finishClickListener);

        brandView = findViewById(R.id.tv_brand);
        modelView = findViewById(R.id.tv_model);
        apiLevelView = findViewById(R.id.tv_api_level);
        ramView = findViewById(R.id.tv_ram);
        storageView = findViewById(R.id.tv_storage);
        cpuView = findViewById(R.id.tv_cpu);
        openIdView = findViewById(R.id.tvOpenId);
        openIdRow = findViewById(R.id.rlOpenId);
        // Copies whatever text the openId view shows at tap time, then confirms with a toast.
        openIdRow.setOnClickListener(v -> {
            copyToClipboard(this.context, openIdView.getText().toString());
            Toast.makeText(this.context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
        });

        brandView.setText(Build.BRAND);
        modelView.setText(Build.MODEL);
        // This is the release version string, such as "13", not the API level number.
        apiLevelView.setText(Build.VERSION.RELEASE + "");
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // totalMem is in bytes; dividing by 2^30 gives GiB, shown with at most two decimals, e.g.
        // 6442450944 bytes gives "6 GB".
        ramView.setText(decimalFormat.format(memInfo.totalMem / Math.pow(2, 30)) + " GB");

        StatFs availableStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free space is the block size times the available blocks; the cast to long happens before
        // multiplying, so large volumes do not overflow int. The second StatFs gives the total as
        // block size times block count.
        String available = Formatter.formatFileSize(this.context,
                (long) availableStatFs.getBlockSize() * availableStatFs.getAvailableBlocks());
        StatFs totalStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        storageView.setText(
                available
                        + " / "
                        + Formatter.formatFileSize(this.context,
                        (long) totalStatFs.getBlockSize() * totalStatFs.getBlockCount())
        );

        String cpuInfo = "未知";
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            // Each "key : value" line becomes a map entry: the key is trimmed, its spaces become
            // underscores, and "model_name" is renamed cpu_model. A later line with the same key
            // overwrites an earlier one, and only the text between the first and second colon is
            // kept, e.g. "Hardware : X" gives Hardware=X.
            Map<String, String> map = new HashMap<>();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) break;
                String[] split = line.split(":");
                if (split.length > 1) {
                    String key = split[0].trim().replace(" ", "_");
                    if (key.equals("model_name")) key = "cpu_model";
                    map.put(key, split[1].trim());
                }
            }
            bufferedReader.close();
            // The display falls back to "未知" when the Hardware key is missing or empty, or when
            // reading the file throws.
            if (!TextUtils.isEmpty(map.get("Hardware"))) {
                cpuInfo = map.get("Hardware");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cpuView.setText(cpuInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so the shown openId follows AppState after returning from other
        // screens.
        openIdView.setText(AppState.getInstance().userInfo.openId);
    }
}
