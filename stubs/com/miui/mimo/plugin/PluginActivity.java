/*
 * Stand-in for the ad plugin's screen (the maker's plugin, not to be had), hosted by ProxyActivity
 * through RemoteActivityWrapper, which calls the public methods below by reflection: the system
 * never starts this activity, so none of them calls Activity's own. The screen is plain: the ad's
 * title, its landing page's address, and a Close button that finishes the host.
 */
package com.miui.mimo.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PluginActivity extends Activity {
    private final Bundle mData;
    private Activity mHost;

    PluginActivity(Bundle data) {
        mData = data;
    }

    public void setProxy(Activity host) {
        mHost = host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LinearLayout screen = new LinearLayout(mHost);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(mHost);
        title.setText(mData.getString("title"));
        title.setTextColor(Color.BLACK);
        TextView url = new TextView(mHost);
        url.setText(mData.getString("url"));
        url.setTextColor(Color.DKGRAY);
        Button close = new Button(mHost);
        close.setText("Close");
        close.setOnClickListener(v -> mHost.finish());
        screen.addView(title);
        screen.addView(url);
        screen.addView(close);
        mHost.setContentView(screen);
        PluginMimoPluginConfig.log("screen of " + mData.getString("url"));
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The host's back press finishes it already.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The host is finishing; the screen has nothing to let go of.
     */
    @Override
    public void finish() {
    }
}
