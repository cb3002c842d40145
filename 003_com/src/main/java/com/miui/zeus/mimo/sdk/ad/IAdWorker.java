/*
 * Declares the operations an ad worker offers: loading and showing, a readiness check, cleanup,
 * and variants taking a count or an index; implementations may throw for operations they do not
 * support.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {
    public void loadAndShow(String upId) throws Exception;
    public void load(String upId) throws Exception;
    public void show() throws Exception;
    public boolean isReady() throws Exception;
    public void recycle() throws Exception;
    public void load(String upId, int count) throws Exception;
    public void show(int index) throws Exception;
    public View updateAdView(View convertView, int index) throws Exception;
}
