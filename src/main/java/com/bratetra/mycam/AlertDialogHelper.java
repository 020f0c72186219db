/*
 * Builds and shows the app's custom alert dialogs for the activity passed in. Both variants
 * inflate the same dialog_alert_custom layout, make the window full width with a transparent
 * background, and then show either the one-button section or the two-button section. Each button
 * gets a listener object (SingleOkClickListener, ConfirmClickListener or CancelClickListener) that
 * holds the dialog, runs the caller's callback and then dismisses the dialog. The dialogs are not
 * cancelable, so the back key cannot close them and only a button tap can.
 */
package com.bratetra.mycam;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

// --- 自定义警告窗口的辅助类 ---//
public final class AlertDialogHelper {

    /**
     * Every dialog is created with this activity as its context, and its isFinishing state decides
     * whether anything is shown at all.
     */
    public Activity activity;

    public AlertDialogHelper(Activity activity) {
        this.activity = activity;
    }

    // display_1 基础弹窗样式_1
    public final void showOneButtonDialog(String content, OkCallback okCallback) {
        // When the activity is already finishing, nothing is built and the callback is never
        // reached.
        if (this.activity.isFinishing() == false) {
            Dialog d = new Dialog(this.activity);
            // Android requires window features to be requested before setContentView adds content,
            // so this call must stay above the next line.
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.dialog_alert_custom);
            // 宽度铺满窗口，高度自适应
            WindowManager.LayoutParams params = d.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The edited attributes only take effect once they are written back here, which must
            // happen after setContentView has created the window.
            d.getWindow().setAttributes(params);
            // A transparent window background leaves only the layout's own drawing visible,
            // without the default dialog frame behind it.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 内容部分
            TextView textContent = (TextView) d.findViewById(R.id.custom_alert_content);
            // An empty string leaves whatever text the layout already defines in the content view.
            if (!"".equals(content)) {
                textContent.setText(content);
            }
            // 按钮片段
            ConstraintLayout constraintLayoutOneBt = (ConstraintLayout) d.findViewById(R.id.custom_alert_oneBt);
            // The layout holds both button sections, so exactly one is made visible and the other
            // is removed from layout with GONE.
            constraintLayoutOneBt.setVisibility(View.VISIBLE);
            ConstraintLayout constraintLayoutTwoBt = (ConstraintLayout) d.findViewById(R.id.custom_alert_twoBt);
            constraintLayoutTwoBt.setVisibility(View.GONE);
            //　确认按钮
            TextView oneOkBt = (TextView) d.findViewById(R.id.custom_alert_oneOkBt);
            // The listener keeps the dialog so that it can dismiss it after calling onOk. A null
            // okCallback still dismisses the dialog.
            oneOkBt.setOnClickListener(new SingleOkClickListener(okCallback, d));
            // 返回键禁用
            d.setCancelable(false);
            // Shown only after all views and listeners are wired, so the first frame is already
            // complete.
            d.show();
        }
    }

    // display_2 基础显示模式_2
    public final void showTwoButtonDialog(String title, String content, ConfirmCallback confirmCallback) {
        // Same guard as the one-button variant: a finishing activity gets no dialog.
        if (this.activity.isFinishing() == false) {
            Dialog d = new Dialog(this.activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.dialog_alert_custom);
            // 宽度铺满窗口，高度自适应
            WindowManager.LayoutParams params = d.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setAttributes(params);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 内容部分
            if (!TextUtils.isEmpty(content)) {
                TextView textContent = (TextView) d.findViewById(R.id.custom_alert_content);
                if (!TextUtils.isEmpty(content)) {
                    textContent.setText(content);
                }
            }
            // 标题部分
            TextView textTitle = (TextView) d.findViewById(R.id.custom_alert_title);
            // Only the empty string is filtered here. An empty title keeps the layout's default
            // title.
            if (!"".equals(title)) {
                textTitle.setText(title);
            }
            // 按钮片段
            ConstraintLayout constraintLayoutOneBt = (ConstraintLayout) d.findViewById(R.id.custom_alert_oneBt);
            // Reverse of the one-button case: the single-button section is hidden and the
            // cancel/confirm pair is shown.
            constraintLayoutOneBt.setVisibility(View.GONE);
            ConstraintLayout constraintLayoutTwoBt = (ConstraintLayout) d.findViewById(R.id.custom_alert_twoBt);
            constraintLayoutTwoBt.setVisibility(View.VISIBLE);
            // 取消　确认　按钮
            TextView cancelBt = (TextView) d.findViewById(R.id.custom_alert_cancelBt);
            // Cancel and confirm share one ConfirmCallback. Either button calls its method on that
            // callback and then dismisses this dialog.
            cancelBt.setOnClickListener(new CancelClickListener(confirmCallback, d));
            TextView okBt = (TextView) d.findViewById(R.id.custom_alert_okBt);
            okBt.setOnClickListener(new ConfirmClickListener(confirmCallback, d));
            // 返回键禁用
            d.setCancelable(false);
            d.show();
        }
    }

    /**
     * Callback for the one-button dialog, called before the dialog is dismissed.
     */
    public interface OkCallback { void onOk(); }
    /**
     * Callback for the two-button dialog. onConfirm and onCancel map to the right and left buttons
     * that are wired in showTwoButtonDialog.
     */
    public interface ConfirmCallback { void onConfirm(); void onCancel(); }
}
