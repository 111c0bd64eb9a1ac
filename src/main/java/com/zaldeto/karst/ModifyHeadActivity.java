/*
 * Lets the user pick a new profile picture with the camera or from the gallery, crop it to a
 * square and upload it. A click on one of three layout rows starts the camera with a fixed output
 * file, opens a gallery picker, or closes the screen. onActivityResult sends both camera and
 * gallery results into the system crop intent, whose output goes to a second fixed file. When
 * cropping returns OK, the camera file is deleted and changeHead streams the cropped file to the
 * upload call with the application's token, with this activity as listener. onComplete parses the
 * JSON reply; on status 0 with a parsed profile it deletes the crop file and finishes with result
 * code 1 carrying the profile.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.https.JCAjaxUploadFace;
import com.zaldeto.karst.widget.LoadingDialog;
import com.velverio.map.ajax.base.AjaxException;
import com.velverio.map.ajax.base.AjaxRequestListener;
import com.velverio.map.ajax.base.HttpManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AjaxRequestListener so the callbacks below receive the reply to the upload started in
 * changeHead.
 */
public class ModifyHeadActivity extends Activity implements AjaxRequestListener {
	// 拍照、相册选取和裁剪的请求码
	private static final int PHOTO_CAMER = 0;
	private static final int PHOTO_ALBUM = 1;
	private static final int CUT_IMAGE = 2;

	private RelativeLayout window_person_head_camer;
	private RelativeLayout window_person_head_album;
	private RelativeLayout window_person_head_clone;

	// 拍照
	private File camerFile;
	// 相机拍照路径
	private Uri camerUrl;
	// 裁剪保存文件
	private File tempFile;
	// 裁剪保存路径
	private Uri outPutUri;

	/**
	 * Supplies the login token sent with the upload.
	 */
	private JCApplication jcApplication;

	// 上传头像接口标识
	private static final String TAG_UPLOAD_FACE = "upload_face";

	// 头像上传进度条
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_head);

		jcApplication = (JCApplication) getApplication();

		// Must run after setContentView, because findViewById only finds views in the inflated
		// layout.
		ininControl();
	}

	private void ininControl() {
		window_person_head_camer = (RelativeLayout) findViewById(R.id.window_person_head_camer);
		window_person_head_album = (RelativeLayout) findViewById(R.id.window_person_head_album);
		window_person_head_clone = (RelativeLayout) findViewById(R.id.window_person_head_clone);

		window_person_head_camer.setOnClickListener(clickListener);
		window_person_head_album.setOnClickListener(clickListener);
		window_person_head_clone.setOnClickListener(clickListener);
	}

	/**
	 * Shared by all three rows; the branch is chosen by the clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.window_person_head_camer:
				// 拍照
				// 指定存储路径
				camerFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/teach/camer.jpg");
				// Kept in a field because the camera writes to this file through EXTRA_OUTPUT, and
				// the PHOTO_CAMER branch of onActivityResult crops camerUrl rather than reading
				// the returned intent.
				camerUrl = Uri.fromFile(camerFile);
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, camerUrl);
				startActivityForResult(cameraIntent, PHOTO_CAMER);
				break;

			case R.id.window_person_head_album:
				// 从相册中选择图片
				Uri scanUri = Uri.fromFile(new File(""));
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanUri);
				sendBroadcast(scanIntent);

				// The picker returns the chosen image's content URI in data.getData(), which the
				// PHOTO_ALBUM branch passes on to cropping.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_ALBUM);
				break;

			case R.id.window_person_head_clone:
				// Closes without calling setResult, so the caller gets no profile back.
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results for any request code are ignored, so nothing is cropped or uploaded,
		// but super is still called.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_CAMER:
				// 相机拍照后裁剪头像
				screenshotImage(camerUrl);
				break;

			case PHOTO_ALBUM:
				// 从相册选取后剪切照片
				screenshotImage(data.getData());
				break;

			// The crop was started only by screenshotImage, which set tempFile first, so the
			// cropped image is read from that file and the data intent is not used.
			case CUT_IMAGE:
				// 删除拍照保存的照片
				if (camerFile != null && camerFile.exists()) {
					camerFile.delete();
				}
				// 修改头像（上传临时文件）
				changeHead(tempFile.getPath());
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call points at the same temp path, so a new crop overwrites the previous one; both the
	 * camera and gallery paths end here.
	 */
	private void screenshotImage(Uri imageUri) {
		try {
			// 创建裁剪的临时文件
			tempFile = getTempFile();
			outPutUri = Uri.fromFile(tempFile);

			// 启动系统裁剪的Intent
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			// A 1:1 aspect with outputX and outputY of 300 asks for a square crop of 300 by 300
			// pixels.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			// With return-data false and EXTRA_OUTPUT set, the cropped image is written to
			// outPutUri instead of coming back as a bitmap in the result intent.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true); // 去黑边
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, CUT_IMAGE);
		} catch (ActivityNotFoundException exception) {

		}
	}

	/**
	 * 裁剪拍照时，需要这个方法，创建一个临时的文件保存
	 * 
	 * @return 裁剪后图片的临时文件
	 */
	private File getTempFile() {
		// Returns the same fixed path under external storage on every call; the file is created by
		// the crop activity, not here.
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/teach/temp.jpg");
		return file;
	}

	/**
	 * 修改头像（上传裁剪后的临时图片）
	 * 
	 * @param url 临时图片路径
	 */
	private void changeHead(String url) {
		File file = new File(url);
		// If the crop produced no file, nothing happens: no dialog is shown and no upload starts.
		if (file.exists()) {
			try {
				// 显示加载进度条
				dialog = new LoadingDialog(this, "正在修改");
				dialog.show();
				FileInputStream fileInputStream = new FileInputStream(file);
				// The tag comes back as the first argument of onComplete, onIOException and
				// onError.
				JCAjaxUploadFace.uploadFace(TAG_UPLOAD_FACE,
						jcApplication.getToken(), fileInputStream, this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onComplete(Object tag, HttpManager.Responses responses) {
		// Dismissed first, so the progress dialog closes whatever the reply contains.
		dialog.dismiss();
		String result = responses.response.toString();
		System.out.println("result: " + result);
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				// Only status 0 counts as success; for example a reply with status 1 shows the
				// failure toast and leaves the screen open for another try.
				if (code == 0) {
					// 请求数据成功
					String data = jsonObject.getString("data");
					PersonProfileBean personProfileBean = PersonProfileBean
							.parse(data);
					// If the data cannot be parsed into a profile, no toast is shown and the
					// activity stays open.
					if (personProfileBean != null) {
						// 删除裁剪后的临时图片
						if (tempFile != null && tempFile.exists()) {
							tempFile.delete();
						}

						Toast.makeText(this, "修改成功!", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.putExtra("person", personProfileBean);
						// Result code 1 with the "person" extra hands the updated profile to the
						// screen that started this one.
						setResult(1, intent);
						finish();
					}

				} else {
					Toast.makeText(this, "修改失败!", Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onIOException(Object tag, IOException exception) {

	}

	@Override
	public void onError(Object tag, AjaxException exception) {
		// Closes the progress dialog opened in changeHead and reports failure; the screen stays
		// open.
		dialog.dismiss();
		Toast.makeText(this, "修改失败!", Toast.LENGTH_LONG).show();
	}

}
