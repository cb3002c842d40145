/*
 * Base class for a downloader: subclasses implement startDownload and report the outcome through
 * the notify methods, which forward to the one listener set, or do nothing if none is set.
 */
package com.miui.zeus.mimo.sdk;

public abstract class DownloadCallback2 {
	public DownloadCallback listener;
	
	public abstract void startDownload(String url, String filePath, boolean useMsaCache, boolean wifiOnly);
	
	public void setDownloadListener(DownloadCallback listener) {
		this.listener = listener;
	}
	
	public void notifyDownloadFinished(String url, boolean useMsaCache) {
		if (listener != null) {
			 listener.onDownloadSuccess(url, useMsaCache);
		}
	}

	public void notifyDownloadFailed(String url, int errCode) {
		if (listener != null) {
			listener.onDownloadFailed(url, errCode);
		}
	}
}
