/*
 * Shows a centred, screen-sized popup that prompts the user to complete their profile and dims the
 * activity while it is open. Cancel only closes it. OK starts PersonCenterActivity with a "type"
 * extra of "perfect" and the profile bean, using a slide-in transition. isShow lets callers check
 * whether the popup is currently on screen, for example before showing it again.
 */
package com.zaldeto.karst.popwin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zaldeto.karst.PersonCenterActivity;
import com.zaldeto.karst.R;
import com.zaldeto.karst.bean.PersonProfileBean;

public class DialogPopupWindow {
    private Activity activity;

    private View view;
    private PopupWindow window;
    private LayoutInflater inflater;// 导入布局方法
    /**
     * Passed on unchanged as the "bean" extra, so putExtra requires its type to be Serializable or
     * Parcelable.
     */
    private PersonProfileBean personProfileBean;

    public DialogPopupWindow(Activity activity, View view,
                             PersonProfileBean personProfileBean) {
        this.activity = activity;
        this.view = view;
        inflater = LayoutInflater.from(activity);
        this.personProfileBean = personProfileBean;
    }

    public void showWindow() {
        View windowview = inflater.inflate(R.layout.window_dialog, null);
        window = new PopupWindow(activity);
        window.setWidth(activity.getWindowManager().getDefaultDisplay()
                .getWidth());
        window.setHeight(activity.getWindowManager().getDefaultDisplay()
                .getHeight());
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(false);
        window.setContentView(windowview);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        // Centred on the screen, unlike the bottom-anchored head-picker popup.
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
        // 设置背景色-变暗
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the activity to 70% opacity. The dismiss listener sets it back to 1 on every
        // dismissal.
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        // 取消按钮
        windowview.findViewById(R.id.window_clone).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        closeWindow();
                    }

                });
        // 去完善信息按钮
        windowview.findViewById(R.id.window_ok).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(activity,
                                PersonCenterActivity.class);
                        // The keys "type" and "bean" must match the names the target activity
                        // reads.
                        intent.putExtra("type", "perfect");
                        intent.putExtra("bean",
                                DialogPopupWindow.this.personProfileBean);
                        activity.startActivity(intent);
                        // Called right after startActivity so that this launch uses the push_left
                        // animations.
                        activity.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        // Closing after the launch lets the dismiss listener restore the
                        // activity's opacity.
                        closeWindow();
                    }

                });
    }

    /**
     * Returns false both before the first showWindow and after closeWindow has cleared the field.
     */
    public boolean isShow() {
        if (window == null) {
            return false;
        }
        return window.isShowing();
    }

    /**
     * Clearing window after dismissing makes isShow return false and makes a repeated close do
     * nothing.
     */
    private void closeWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
            window = null;
        }
    }
}
