package com.ralvato.cardcar.util.uploader;

/**
 * Callbacks for upload result and progress.
 */
public interface ProgressListener {

	void onSuccess(byte[] returnBytes);

	void onFailure();

	/**
	 * Callers decide the unit: a byte count or a percentage.
	 */
	void onProgress(long progress);
}
