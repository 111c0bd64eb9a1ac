/*
 * Shows a screen-sized popup anchored to the bottom of the given view and dims the activity while
 * it is open. It offers three choices: take a photo, pick one from the album, or cancel. The
 * camera and album choices start activities for a result, so the host activity's onActivityResult
 * gets the picture under PHOTO_CAMER or PHOTO_ALBUM. Every choice closes the popup, and the
 * dismiss listener then restores full opacity. Each call to showWindow builds a new PopupWindow.
 */
package com.zaldeto.karst.popwin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zaldeto.karst.R;

import java.io.File;

public class ChoiceHeadPopupWindow {
    private Activity activity;

    private View view;
    private PopupWindow window;
    private LayoutInflater inflater;// 导入布局方法
    /**
     * These are request codes for startActivityForResult. The host activity must compare
     * requestCode with 0 and 1 to tell a camera result from an album result.
     */
    private final static int PHOTO_CAMER = 0;
    private final static int PHOTO_ALBUM = 1;

    public ChoiceHeadPopupWindow(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        inflater = LayoutInflater.from(activity);
    }

    public void showWindow() {
        View windowview = inflater.inflate(R.layout.activity_person_info_head_window, null);
        window = new PopupWindow(activity);
        // The width and height equal the display size, so the popup covers the whole screen and
        // its content layout places the buttons.
        window.setWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
        window.setHeight(activity.getWindowManager().getDefaultDisplay().getHeight());
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(false);
        window.setContentView(windowview);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // Sets the activity window to 70% opacity. onDismiss resets it to 1 whenever the popup is
        // dismissed, whatever the cause.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        windowview.findViewById(R.id.window_person_head_camer).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This is the standard image-capture action, and the result returns to the host
                // activity under PHOTO_CAMER.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				activity.startActivityForResult(intent, PHOTO_CAMER);
                closeWindow();
            }
        });
        windowview.findViewById(R.id.window_person_head_album)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Sends a media-scanner request for the file's URI before opening the
                        // picker.
                        File file = new File("");
                        Uri fileUri = Uri.fromFile(file);
                        Intent scanIntent = new Intent(
                                "android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri);
                        activity.sendBroadcast(scanIntent);

                        Intent albumIntent = new Intent(
                                "android.intent.action.GET_CONTENT");
                        albumIntent.setType("image/*");
                        activity.startActivityForResult(albumIntent, PHOTO_ALBUM);
                        closeWindow();
                    }

                });
        windowview.findViewById(R.id.window_person_head_clone).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        closeWindow();
                    }

                });
    }

    /**
     * Sets window to null after dismissing, so a second close does nothing and the next showWindow
     * builds a fresh popup.
     */
    private void closeWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
            window = null;
        }
    }
}
