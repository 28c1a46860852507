/*
 * Opens the dialog activity with a text telling the user to tap the button that uses the current
 * folder without choosing anything. FLAG_ACTIVITY_NEW_TASK lets it start from the fragment's
 * context even when that context is not an activity.
 */
package app.ui2;

import android.content.Intent;

import com.melberia.wxyydc.activity.DialogActivity;
import com.melberia.wxyydc.fragment.HomeFragment;

/**
 * 显示对话框任务
 */
public class ShowDialogTask implements Runnable {

    public final HomeFragment fragment;

    public ShowDialogTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Intent intent = new Intent(fragment.getContext(), DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra.content", "无需任何选择，\n直接点击【使用此文件夹】即可");
        fragment.getContext().startActivity(intent);
    }
}
