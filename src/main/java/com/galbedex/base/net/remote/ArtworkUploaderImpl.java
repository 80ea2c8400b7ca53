/*
 * Implements artwork upload by putting the action, category, user id and a generated file name
 * into the URL query string. The shared HTTP client then sends the file at sdCardPath and reports
 * to the caller's callback.
 */
package com.galbedex.base.net.remote;

import android.content.Context;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.util.Formater;

import okhttp3.Callback;

public class ArtworkUploaderImpl implements ArtworkUploader {
	@Override
	public void uploadArtwork(Context context, String sdCardPath, String suffix, UserSystem user, Callback callback) {
		// user must be non-null because getUserId() is called on it. suffix is appended straight
		// after Formater.formatAsNumbShort() with no separator, so any dot has to be part of
		// suffix.
		String url = BaseNetConfig.GET_URL_NEW+"and_clt_upload.html?doAction=androidUploadFile&" +
				"uploadCategory=artwork" +
				"&auid=" +user.getUserId() +
				"&fileName="+ Formater.formatAsNumbShort() +suffix;

		NetManagers.getHttpClientUtil(context).upload(url, sdCardPath,callback);
	}
}
