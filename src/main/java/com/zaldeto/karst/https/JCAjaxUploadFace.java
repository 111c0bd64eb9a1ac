/*
 * Sends the given image stream as the single form file "avatar", with empty parameters, through
 * the inherited upload call.
 */
package com.zaldeto.karst.https;

import com.velverio.map.ajax.base.AjaxAPI;
import com.velverio.map.ajax.base.AjaxFormFile;
import com.velverio.map.ajax.base.AjaxParameters;
import com.velverio.map.ajax.base.AjaxRequestListener;

import java.io.FileInputStream;

public class JCAjaxUploadFace extends AjaxAPI {
	/**
	 * 上传头像
	 */
	public static void uploadFace(Object tag,String token,FileInputStream fis,AjaxRequestListener listener){	
		// The tag, token and listener go to upload unchanged.
		AjaxFormFile[] files = new AjaxFormFile[]{
			new AjaxFormFile(fis, "avatar", null)
		};
		AjaxParameters params = new AjaxParameters();
		String url = "https://app-api.example/app/tourists/update";
		upload(tag, token, url, params, files, listener);
	}
}
