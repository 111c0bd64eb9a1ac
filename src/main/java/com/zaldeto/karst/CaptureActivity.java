/*
 * Reads a QR code from the camera preview and joins the group named by its text. The camera opens
 * in onResume and is released in onPause; the preview starts once the surface exists, and each
 * preview frame goes to a QR reader. A newly read code triggers a POST to that group's joining
 * endpoint with the saved token. A reply status of "0" returns result code 2 and closes the
 * screen, and the reply message is shown as a toast.
 */
package com.zaldeto.karst;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zaldeto.karst.bean.BaseEntity;
import com.zaldeto.karst.util.Global;
import com.zaldeto.karst.widget.LoadingDialog;

/**
 * 扫一扫加群：从相机预览帧中识别群二维码（群号），加入该群，成功后返回 2
 */
public class CaptureActivity extends AbActivity implements OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
	@ViewInject(R.id.btn_ctg)
	private ImageView back;
	@ViewInject(R.id.back_layout)
	private RelativeLayout backLayout;
	@ViewInject(R.id.tvhead)
	private TextView tvhead;
	@ViewInject(R.id.preview_view)
	private SurfaceView preview;

	/**
	 * Opened in onResume; onPause releases it and sets it to null.
	 */
	Camera camera;
	/** 最近一次识别出并去加入的群号：同一个码不重复请求 */
	private String scanned;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		ViewUtils.inject(this);
		tvhead.setText("扫一扫");
		back.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preview callback is set here; frames start arriving once surfaceCreated starts the
		// preview.
		camera = Camera.open();
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before release so no frame arrives for a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Failures to attach or start the preview are only printed.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** 预览帧 (NV21) 的亮度部分交给 zxing 识别；识别出群号就加群 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop spans the whole frame from (0, 0), so a code anywhere in view can be read.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			// The same code seen in the following frames sends no new request; onFailure clears
			// scanned so a retry is possible.
			if (!code.equals(scanned)) {
				scanned = code;
				// Trimmed before use, while scanned keeps the untrimmed text.
				join(code.trim());
			}
		} catch (ReaderException e) {
			// 这一帧中没有二维码，等下一帧
		}
	}

	private void join(String code) {
		AbRequestParams params = new AbRequestParams();
		params.put("name", code);
		AbRequestParams header = new AbRequestParams();
		header.put("Authorization", "Bearer " + getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null));
		// The code goes into the url path as it is and is also sent as the form field name.
		AbHttpUtil.getInstance(this).post(Global.GROUP + "/" + code + "/joining", params, header, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				BaseEntity be = new Gson().fromJson(content, BaseEntity.class);
				// Status "0" means joined, so result 2 goes back to the caller; the toast shows
				// for success and failure alike.
				if (be.getStatus().equals("0")) {
					setResult(2, new Intent());
					finish();
				}
				AbToastUtil.showToast(CaptureActivity.this, be.getMsg());
			}

			@Override
			public void onStart() {
				dialog = new LoadingDialog(CaptureActivity.this, "正在添加");
				dialog.show();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Clearing scanned lets the next frame with the same code try again.
				scanned = null;
				AbToastUtil.showToast(CaptureActivity.this, "网络不通,请检查网络");
			}

			@Override
			public void onFinish() {
				// dialog was created in onStart, which runs before this.
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}
}
