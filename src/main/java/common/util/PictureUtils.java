package common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.immersive.ImmersiveManage;
import com.melberia.wxyydc.R;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import app.model.AppState;
import app.util.ConfirmListener;
import app.util.DualClickListener;
import app.util.TextClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Membership and free-use rules, usage records, and the app's common dialogs.
 * <p>
 * The rule: a member (user info vipStatus 100) may do anything. Anyone else may merge or share
 * (type 1), export (type 2) or play (type 3) only within a small allowance of recordings per type,
 * counted on this device; merging, exporting and sharing also need a logged-in user. Past that
 * the callers send the user to login or to the purchase page. No flag, date or setting changes it.
 */
public class PictureUtils {

    /** Free recordings per type: index 1 merge and share, 2 export, 3 play. */
    public static final int[] FREE_COUNTS = {0, 3, 3, 5};

    /** The device store of the usage counts; RatePrompter reads "recNum" from it. */
    private static MMKV store() {
        return MMKV.d("brandCommon2");
    }

    public static boolean isVip() {
        return AppState.getInstance().userInfo.vipStatus == 100;
    }

    /** A logged-in user: one with an openId, as the login/purchase choice reads it. */
    public static boolean isValidUser() {
        return !TextUtils.isEmpty(AppState.getInstance().userInfo.openId);
    }

    /** Whether n more recordings of this type still fit in the free allowance. */
    public static boolean hasFreeCount(int type, int n) {
        return store().a("free" + type) + n <= FREE_COUNTS[type];
    }

    /**
     * Counts n recordings of this type as used. Merged, exported and shared recordings (types 1
     * and 2) are also added to "recNum", the count the rating prompt waits for.
     */
    public static void useFreeCount(int type, int n) {
        MMKV kv = store();
        kv.edit().putInt("free" + type, kv.a("free" + type) + n).commit();
        if (type != 3) {
            kv.edit().putInt("recNum", kv.a("recNum") + n).commit();
        }
    }

    public static void recordPlayback(Context context, int n) {
        sendEvent(context, "clc_play", "播放语音", n);
    }

    public static void recordShare(Context context, int n) {
        sendEvent(context, "clc_share", "分享语音", n);
    }

    public static void recordWxShare(Context context, int n) {
        sendEvent(context, "clc_wxshare", "微信分享", n);
    }

    private static void sendEvent(Context context, String event, String type, int n) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("num", "" + n);
        MobclickAgent.onEventObject(context, event, data);
    }

    /**
     * Tells the user that the free uses of this type do not cover the request and offers
     * membership: the right button calls onRightClick, the left one onLeftClick.
     */
    public static Dialog createVipDialog(int type, Context context, ConfirmListener listener) {
        String name = type == 1 ? "合并与分享" : (type == 2 ? "导出" : "播放");
        PictureCustomDialog dialog = new PictureCustomDialog(context, R.layout.picture_wind_base_dialog);
        TextView title = dialog.findViewById(R.id.tvTitle);
        TextView content = dialog.findViewById(R.id.tv_content);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnCommit = dialog.findViewById(R.id.btn_commit);
        title.setText("开通会员");
        content.setText("免费" + name + "次数不足，开通会员后可不限次数" + name);
        btnCancel.setText("取消");
        btnCommit.setText("开通会员");
        btnCommit.setOnClickListener(v -> onDialogConfirm(dialog, listener, v));
        btnCancel.setOnClickListener(new DialogCancelListener(dialog, listener));
        return dialog;
    }

    /** The confirm button: closes the dialog, then calls onRightClick. */
    public static void onDialogConfirm(Dialog dialog, ConfirmListener listener, View view) {
        dialog.dismiss();
        listener.onRightClick();
    }

    /** A question with two buttons: ok calls onRightClick, cancel onLeftClick; both close it. */
    public static Dialog createConfirmDialog(Context context, String text, String okText, String cancelText,
                                             DualClickListener listener) {
        PictureCustomDialog dialog = new PictureCustomDialog(context, R.layout.picture_wind_base_dialog);
        TextView content = dialog.findViewById(R.id.tv_content);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnCommit = dialog.findViewById(R.id.btn_commit);
        content.setText(text);
        btnCommit.setText(okText);
        btnCancel.setText(cancelText);
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onRightClick();
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onLeftClick();
        });
        return dialog;
    }

    /**
     * A name field filled with the current name: ok hands the entered text (trimmed) to
     * onRightClick, cancel calls onLeftClick; both close the dialog.
     */
    public static Dialog createEditNameDialog(Context context, String name, TextClickListener listener) {
        PictureCustomDialog dialog = new PictureCustomDialog(context, R.layout.dialog_edit_name);
        EditText etName = dialog.findViewById(R.id.et_name);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnCommit = dialog.findViewById(R.id.btn_commit);
        etName.setText(name);
        etName.selectAll();
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onRightClick(etName.getText().toString().trim());
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onLeftClick();
        });
        return dialog;
    }

    /**
     * The two days that FilterDate's range text (CommonUtils.getDateRangeText,
     * "yyyy-MM-dd - yyyy-MM-dd") stands for, each at the start of its day; null for no range (an
     * empty or unset tag).
     */
    public static Date[] parseDateRange(Object tag) {
        if (tag == null || TextUtils.isEmpty(tag.toString())) {
            return null;
        }
        String[] days = tag.toString().split(" - ");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return new Date[]{format.parse(days[0]), format.parse(days[1])};
        } catch (Exception e) {
            return null;
        }
    }

    /** A transparent status bar over the page; darkIcons draws its icons dark, for light pages. */
    public static void setupStatusBar(AppCompatActivity activity, boolean darkIcons) {
        ImmersiveManage.immersiveAboveAPI23(activity, Color.TRANSPARENT,
                activity.getWindow().getNavigationBarColor(), darkIcons);
    }
}
