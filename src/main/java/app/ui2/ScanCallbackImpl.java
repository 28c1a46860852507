/*
 * Updates the home screen as the voice scan runs. At the start, the progress text is reset to 0.
 * Each found item is added to the voice list, and progress values update the text. When the scan
 * ends, the progress area is hidden and the selection is cleared. Both filter lists are then
 * refilled from the scanner, and the first entry of each is shown as the current choice.
 */
package app.ui2;

import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.Toast;

import com.melberia.wxyydc.R;
import com.melberia.wxyydc.fragment.HomeFragment;

import app.audio.MediaSelection;
import app.audio.VoiceScanner;
import app.audio.callback.ExportCallback;
import app.adapter.UsernameAdapter;
import app.adapter.WechatAdapter;
import app.model.StringPair;
import app.model.StringTriple;

import java.util.ArrayList;

public class ScanCallbackImpl implements ExportCallback<MediaSelection> {

    public final HomeFragment fragment;

    public ScanCallbackImpl(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.progressText.setText(String.format(fragment.getString(R.string.scanning_progress), 0));
        // 确认筛选框状态
        StringTriple tag = (StringTriple) fragment.spinnerFriend.getTag();
        // The progress area is shown only for an unfiltered scan. A friend tag with a non-empty
        // key, or a non-empty date tag, leaves it as it was.
        if (tag == null || TextUtils.isEmpty(tag.first)) {
            Object dateTag = fragment.filterDate.getTag();
            if (dateTag == null || TextUtils.isEmpty(dateTag.toString())) {
                fragment.progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onComplete() {
        TransitionManager.beginDelayedTransition(fragment.progressLayout);
        // The toast is skipped when nothing was found or when the activity is finishing.
        if (!fragment.voiceAdapter.isDataEmpty() && !fragment.activity.isFinishing()) {
            Toast.makeText(fragment.activity, "扫描完成", Toast.LENGTH_SHORT).show();
        }
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.voiceAdapter.unSelectAll();
        fragment.updateButtonStates(fragment.voiceAdapter.getSelectedData());
        // 好友筛选
        ArrayList<StringTriple> users = VoiceScanner.getInstance(fragment.activity).getFriendsByAccount("");
        // get(0) needs the scanner to return at least one entry, and that first entry becomes the
        // shown friend filter.
        StringTriple firstItem = users.get(0);
        fragment.spinnerFriend.setText(firstItem.second);
        fragment.spinnerFriend.setTag(firstItem);
        UsernameAdapter friendAdapter = fragment.audioFriendNameAdapter;
        // The adapter's own list is cleared and refilled in place, because getView and getCount
        // read that same list object.
        friendAdapter.items.clear();
        friendAdapter.items.addAll(users);
        friendAdapter.notifyDataSetChanged();
        fragment.audioFriendNameAdapter.notifyDataSetChanged();
        // 微信筛选
        ArrayList<StringPair> accounts = VoiceScanner.getInstance(fragment.activity).getAccounts();
        // As with friends, get(0) needs at least one account, and the first account becomes the
        // shown filter.
        StringPair firstPair = accounts.get(0);
        fragment.spinnerWechat.setTag(firstPair);
        fragment.spinnerWechat.setText(firstPair.first);
        WechatAdapter wechatAdapter = fragment.wechatAdapter;
        wechatAdapter.items.clear();
        wechatAdapter.items.addAll(accounts);
        wechatAdapter.notifyDataSetChanged();
        fragment.wechatAdapter.notifyDataSetChanged();
        // 结束刷新按钮动画
        fragment.refreshButton.clearAnimation();
    }

    @Override
    public void onItem(MediaSelection item) {
        // Items that arrive once the activity is finishing are dropped. The empty state is checked
        // again after each bind.
        if (!fragment.activity.isFinishing()) {
            if (fragment.voiceAdapter != null) {
                fragment.voiceAdapter.bindData(item);
                fragment.updateEmptyState(fragment.voiceAdapter.isDataEmpty());
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        fragment.progressText.setText(String.format(fragment.getString(R.string.scanning_progress), progress));
    }
}
