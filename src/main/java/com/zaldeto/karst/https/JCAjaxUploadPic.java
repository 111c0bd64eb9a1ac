/*
 * Posts text content, with an optional picture, through the inherited upload call.
 */
package com.zaldeto.karst.https;

import com.velverio.map.ajax.base.AjaxAPI;
import com.velverio.map.ajax.base.AjaxFormFile;
import com.velverio.map.ajax.base.AjaxParameters;
import com.velverio.map.ajax.base.AjaxRequestListener;

import java.io.FileInputStream;

public class JCAjaxUploadPic extends AjaxAPI {
	/**
	 * 上传picture
	 */
	public static void uploadPic(Object tag,String token,String content,FileInputStream fis,AjaxRequestListener listener){	
		AjaxParameters params = new AjaxParameters();
		params.add("content", content);
		AjaxFormFile[] files = null;
		// With no stream, files stays null and the long and wide values of 600 are not added, so
		// only content is sent.
		if(fis!=null){
			files = new AjaxFormFile[]{
				new AjaxFormFile(fis, "pic", null)
			};
			params.add("long", 600);
			params.add("wide", 600);
		}
		
		String url = "https://app-api.example/app/wishing_walls";
		upload(tag, token, url, params, files, listener);
	}
}
