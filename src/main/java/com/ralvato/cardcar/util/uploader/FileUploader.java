/*
 * Uploads one file as a multipart POST on a background task and reports progress and the result to
 * the caller's listener. doInBackground builds a counting multipart entity holding the file and a
 * type field, records its length, and passes it to HttpHelper.execute. The entity's byte counts
 * become percentages through publishProgress and arrive in onProgressUpdate. The returned bytes,
 * or null, then choose onSuccess or onFailure in onPostExecute.
 */
package com.ralvato.cardcar.util.uploader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class FileUploader {
	public static void upload(final String url, final File file, final String type, final ProgressListener listener) {
		new CustomThreadAsyncTask<Void, Integer, Object>() {
			private long totalLength;
			@Override
			protected Object doInBackground(Void... params) {
				ProgressListener progressListener = new ProgressListener() {
					@Override
					public void onSuccess(byte[] returnBytes) {
					}

					@Override
					public void onFailure() {

					}

					@Override
					public void onProgress(long progress) {
						// The byte count becomes a whole percentage of the entity length: 512000
						// written of 1024000 gives 0.5, published as 50.
						double value = (float) progress / totalLength;
						publishProgress((int) (value * 100.0));
					}
				};

				ProgressMultipartEntity entity = new ProgressMultipartEntity(progressListener);
				entity.addPart("file", new FileBody(file));
				try {
					entity.addPart("type", new StringBody(type));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// This must be set before execute, because the entity's writes during the request
				// are what call onProgress.
				totalLength += entity.getContentLength();
				try {
					return HttpHelper.execute(url, entity, "POST");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result != null) {
					listener.onSuccess((byte[]) result);
				} else {
					listener.onFailure();
				}
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (values != null && values.length == 1) {
					int progress = values[0].intValue();
					if (listener != null) {
						listener.onProgress(progress);
					}
				}
			}
		}.execute();
	}

}
