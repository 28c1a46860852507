/*
 * Click handler that closes the screen by finishing the DeviceInfoActivity passed to its
 * constructor.
 */
package app.ui;

import android.view.View;

import com.melberia.wxyydc.activity.DeviceInfoActivity;

public class FinishClickListener implements View.OnClickListener {
    public final DeviceInfoActivity activity;

    public FinishClickListener(DeviceInfoActivity deviceInfoActivity) {
        this.activity = deviceInfoActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
