package com.miui.zeus.mimo.sdk;

/**
 * Results go to the listener; while it is null, notifications are dropped.
 */
public abstract class DownloadCallback2 {
	public DownloadCallback listener;
	
	public abstract void startDownload(String adJsonStr, String signature, boolean useApplicationContext, boolean trackDownloadAppEvent);
	
	public void setDownloadListener(DownloadCallback listener) {
		this.listener = listener;
	}
	
	public void notifyDownloadFinished(String adJsonStr, boolean finished) {
		if (listener != null) {
			 listener.onDownloadFinished(adJsonStr, finished);
		}
	}

	public void notifyDownloadFailed(String pkgName, int status) {
		if (listener != null) {
			listener.onDownloadFailed(pkgName, status);
		}
	}
}
