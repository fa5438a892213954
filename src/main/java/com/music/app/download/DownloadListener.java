/*
 * Callbacks for each stage of a download, namely start, progress, error and completion, each
 * receiving the request concerned.
 */
package com.music.app.download;

public interface DownloadListener {

	public abstract void onStart(DownloadRequest downloadRequest);

	public abstract void onError(DownloadRequest downloadRequest);

	public abstract void onProgress(DownloadRequest downloadRequest);

	public abstract void onComplete(DownloadRequest downloadRequest);

}
