/*
 * Sends a blocking HTTP POST and returns the response body decoded as UTF-8, or null when an I/O
 * error occurs. Both public methods build a new client and request and hand them to execute, which
 * sends the request, reads the body and closes the client, so nothing such as cookies carries over
 * between calls.
 */
package com.calledor.module;

import android.util.Log;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Class		: CustomHttpClient
 *
 * Content		: 서버 통신 (메인 쓰레드 밖에서 호출)
 */
public class CustomHttpClient {

	// 파라미터를 UTF-8 폼으로 보내고 응답 본문을 돌려준다 (실패시 null)
	public String postData(String url, List<? extends NameValuePair> params) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		return execute(HttpClients.createDefault(), post);
	}

	// 쿠키를 실어 보내고 응답 본문을 돌려준다 (실패시 null)
	public String postDataVer2(String url, ArrayList<Cookie> cookieList) {
		BasicCookieStore cookieStore = new BasicCookieStore();
		for (Cookie cookie : cookieList) {
			cookieStore.addCookie(cookie);
		}
		// This post has no body; only the given cookies go with it, from a store made for this one
		// client, and an empty list sends none.
		return execute(HttpClients.custom().setDefaultCookieStore(cookieStore).build(), new HttpPost(url));
	}

	private String execute(CloseableHttpClient client, HttpPost post) {
		try (CloseableHttpResponse response = client.execute(post)) {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			Log.e("CustomHttpClient", "post IOException : " + e.toString());
			return null;
		} finally {
			// Runs after try-with-resources has closed the response, on success and on failure
			// alike.
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
