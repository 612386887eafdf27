/*
 * Sends one POST or GET with a new client for each call and returns the response body as bytes,
 * but only for status 200. Any other status, a missing body or any exception yields null, so no
 * exception reaches the caller.
 */
package com.ralvato.cardcar.util.uploader;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 上传文件帮助类
 */
public class HttpHelper {
	/**
	 * When non-empty, this is sent as the User-Agent header; it is read each time a client is
	 * created, so a change applies to later requests.
	 */
	public static String userAgent;

	private static HttpClient createClient() {
		HttpParams params = new BasicHttpParams();
		if (!TextUtils.isEmpty(userAgent)) {
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		// The connect timeout and the socket read timeout are both 30000 milliseconds.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(params);
	}
	
	public static byte[] execute(String url, HttpEntity requestEntity, String httpMethod) throws IOException {
		HttpUriRequest request = null;
		byte[] result = null;
		try {
			// A method other than POST or GET leaves request null, so client.execute fails and the
			// catch makes the result null.
			if ("POST".equals(httpMethod)) {
				request = new HttpPost(url);
				if (requestEntity != null) {
					((HttpPost) request).setEntity(requestEntity);
				}
			} else if ("GET".equals(httpMethod)) {
				request = new HttpGet(url);
			}
			HttpClient client = createClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					result = EntityUtils.toByteArray(entity);
				}
			}
		} catch (Exception e) {
			// any failure yields a null result
		} finally {
			if (request != null) {
				// This runs after the body has been read fully into the array, so aborting
				// releases the connection without losing the result.
				request.abort();
			}
		}

		return result;
	}
}
