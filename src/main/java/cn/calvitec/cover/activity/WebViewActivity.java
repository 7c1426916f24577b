/*
 * Shows a web page under a help-style title bar. onCreate takes the page address from the
 * "HELP_URI" intent extra and an optional heading from "HELP_TITLE", loads the page into the
 * WebView and makes the back image finish the screen. The screen closes on the shared finish
 * broadcast and reports pause and resume to MobclickAgent. onDestroy unregisters the receiver and
 * then releases the WebView.
 */
package cn.calvitec.cover.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvitec.cover.R;

import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends Activity {
    public WebView webView = null;

    /**
     * Finishes this screen on the "cn.calvitec.cover.finish.activity" broadcast; registered in
     * onCreate, unregistered in onDestroy.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("WebViewActivity", "onReceive: " + intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.cover.finish.activity"));

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_webview);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.help_activity_title_bar);

        // When the extra is missing or empty, the title text from the layout is left as it is.
        String title = getIntent().getStringExtra("HELP_TITLE");
        if (title != null && title.length() > 0) {
            TextView mHelpTextView = (TextView) findViewById(R.id.help_activity_help_text_view);
            mHelpTextView.setText(title);
        }

        ImageView mBackImageView = (ImageView) findViewById(R.id.help_activity_back_image_view);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("WebViewActivity", "mBackImageView onClick");
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);

        String openUrl = getIntent().getStringExtra("HELP_URI");

        // The page loads asynchronously; onCreate returns without waiting for it.
        webView.loadUrl(openUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        // destroy releases the WebView's internal resources, and clearing the field stops this
        // activity from reaching the destroyed view afterwards.
        webView.destroy();
        webView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
