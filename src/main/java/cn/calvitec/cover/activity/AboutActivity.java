/*
 * Builds an about screen as a list of eight rows held in maps and shown through a SimpleAdapter,
 * where three rows open further pages when tapped. onCreate registers a finish receiver, installs
 * a custom title bar with a back button, fills listItems with icon, title and content values, then
 * binds the list to the ListView. The click handler relies on the order used while filling the
 * list. The privacy and permission rows go to WebViewActivity through startWebView, with the
 * privacy page chosen by isChineseLocale, and the feedback row opens a mail composer. The receiver
 * registered in onCreate is removed in onDestroy, and onResume/onPause report the visible period
 * to the analytics agent.
 */
package cn.calvitec.cover.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.calvitec.cover.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 关于页面
 */
public class AboutActivity extends Activity {
    /**
     * Bound to R.id.aboutList in onCreate; its click listener maps row positions to actions.
     */
    public ListView listView;// 列表
    public SimpleAdapter adapter;// 适配器
    /**
     * Each map holds the keys about_list_icon, about_list_title and about_list_content, which the
     * adapter binds to the row's picture, title and content views; onCreate clears the list and
     * refills it.
     */
    public List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 注册finish广播
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.cover.finish.activity"));
        
        // 设置是否启用标题
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // 设置布局内容
        this.setContentView(R.layout.activity_about);
        // Must follow requestWindowFeature, which Android accepts only before setContentView; this
        // installs the custom title layout, which holds the back button looked up next.
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.about_activity_title_bar);
        
        // 返回按钮
        ImageView mBackImageView = (ImageView) findViewById(R.id.about_activity_back_image_view);
        // The back button finishes only this activity, returning to whatever started it.
        mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("AboutActivity", "mBackImageView onClick");
                AboutActivity.this.finish();
            }
        });
        
        // 列表
        listView = (ListView) findViewById(R.id.aboutList);
        
        // 数据列表
        listItems.clear();
        // App名称
        Map<String, Object> appNameItem = new HashMap<String, Object>();
        // Row 0. Icon values are drawable resource IDs, and titles and contents are CharSequence
        // values from string resources.
        appNameItem.put("about_list_icon", R.drawable.app_name);
        appNameItem.put("about_list_title", this.getText(R.string.about_activity_app_name_title));
        appNameItem.put("about_list_content", this.getText(R.string.about_activity_app_name));
        listItems.add(appNameItem);
        // App版本
        Map<String, Object> versionItem = new HashMap<String, Object>();
        versionItem.put("about_list_icon", R.drawable.version);
        versionItem.put("about_list_title", this.getText(R.string.about_activity_app_version_title));
        String version = null;
        try {
            PackageManager pm = getPackageManager();
            // The package name is looked up literally; if it is not found, the exception is logged
            // and rethrown unchecked, so onCreate aborts.
            PackageInfo packageInfo = pm.getPackageInfo("cn.calvitec.cover", PackageManager.GET_CONFIGURATIONS);
            // String.valueOf on a null versionName yields the text "null" instead of throwing.
            version = String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("AboutActivity", "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
        versionItem.put("about_list_content", version);
        listItems.add(versionItem);
        // App日期
        Map<String, Object> dateItem = new HashMap<String, Object>();
        dateItem.put("about_list_icon", R.drawable.date);
        dateItem.put("about_list_title", this.getText(R.string.about_activity_app_date_title));
        String versionCode = null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("cn.calvitec.cover", PackageManager.GET_CONFIGURATIONS);
            // The third row shows versionCode as text, read by a second identical package lookup;
            // for example, code 42 gives "42".
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("AboutActivity", "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
        dateItem.put("about_list_content", versionCode);
        listItems.add(dateItem);
        // 版权信息
        Map<String, Object> designItem = new HashMap<String, Object>();
        designItem.put("about_list_icon", R.drawable.design);
        designItem.put("about_list_title", this.getText(R.string.about_activity_copyright_title));
        designItem.put("about_list_content", this.getText(R.string.about_activity_copyright));
        listItems.add(designItem);
        // 隐私政策
        Map<String, Object> privacyItem = new HashMap<String, Object>();
        privacyItem.put("about_list_icon", R.drawable.privacy);
        privacyItem.put("about_list_title", this.getText(R.string.about_activity_privacy_title));
        privacyItem.put("about_list_content", this.getText(R.string.about_activity_privacy));
        listItems.add(privacyItem);
        // 权限说明
        Map<String, Object> permissionItem = new HashMap<String, Object>();
        permissionItem.put("about_list_icon", R.drawable.permission);
        permissionItem.put("about_list_title", this.getText(R.string.about_activity_permission_title));
        permissionItem.put("about_list_content", this.getText(R.string.about_activity_permission));
        listItems.add(permissionItem);
        // 意见反馈
        Map<String, Object> feedbackItem = new HashMap<String, Object>();
        feedbackItem.put("about_list_icon", R.drawable.feedback);
        feedbackItem.put("about_list_title", this.getText(R.string.about_activity_feedback_title));
        feedbackItem.put("about_list_content", this.getText(R.string.about_activity_feedback));
        listItems.add(feedbackItem);
        
        // 空行
        Map<String, Object> emptyItem = new HashMap<String, Object>();
        emptyItem.put("about_list_icon", null);
        emptyItem.put("about_list_title", null);
        emptyItem.put("about_list_content", null);
        // A blank row at position 7 with every value null, placed after feedback; the click
        // handler has no branch for it.
        listItems.add(emptyItem);
        
        // The from keys and to IDs pair up by index: icon to aboutListItemPic, title to
        // aboutListItemTitle, content to aboutListItemContent.
        adapter = new SimpleAdapter(this, listItems, R.layout.activity_about_list_item,
                new String[] { "about_list_icon", "about_list_title", "about_list_content" },
                new int[] { R.id.aboutListItemPic, R.id.aboutListItemTitle, R.id.aboutListItemContent });
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 and 7 match no branch, so tapping those rows does nothing.
                if (4 == position) {
                    // 隐私政策
                    if (isChineseLocale(AboutActivity.this)) {
                        // With a zh_CN or zh_TW default locale the Chinese privacy asset is
                        // opened; any other locale, zh_HK included, takes the English page below.
                        startWebView(AboutActivity.this,
                                "file:///android_asset/cover_video_privacy.html",
                                (String) AboutActivity.this.getText(R.string.about_activity_privacy_title));
                    } else {
                        startWebView(AboutActivity.this,
                                "file:///android_asset/privacy_en.html",
                                (String) AboutActivity.this.getText(R.string.about_activity_privacy_title));
                    }
                } else if (5 == position) {
                    // 权限说明
                    startWebView(AboutActivity.this,
                            "file:///android_asset/permission_cn.html",
                            (String) AboutActivity.this.getText(R.string.about_activity_permission_title));
                } else if (6 == position) {
                    // 意见反馈
                    String emailAddress = "feedback@support.example";
                    // A mailto: URI with ACTION_SENDTO limits handlers to mail apps, addressed to
                    // the fixed feedback address.
                    Uri uri = Uri.parse("mailto:" + emailAddress);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        // If no installed app handles the intent, startActivity throws
                        // ActivityNotFoundException, and a long toast is shown instead.
                        Toast.makeText(getApplicationContext(), getString(R.string.about_activity_mail_app_not_install),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        
    }
    
    // 广播
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        // Runs on any broadcast with action cn.calvitec.cover.finish.activity; HelpActivity
        // registers the same action, so one broadcast closes both screens if they are open.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("AboutActivity", "onReceive: " + intent);
            AboutActivity.this.finish();
        }
    };
    
    /**
     * 启动详情页
     *
     * @param context activity
     * @param uri     主页
     * @param title   标题
     */
    public static void startWebView(final AboutActivity context, final String uri, final String title) {
        // 进入详情页
        Intent intent = new Intent(context, WebViewActivity.class);
        // The intent is explicit to WebViewActivity; the MAIN action is set alongside the target
        // class.
        intent.setAction("android.intent.action.MAIN");
        // The asset URL and the title travel as the extras HELP_URI and HELP_TITLE.
        intent.putExtra("HELP_URI", uri);
        intent.putExtra("HELP_TITLE", title);
        context.startActivity(intent);
    }
    
    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, so each instance registers and
        // unregisters it once.
        super.onDestroy();
        // 注销finish广播
        unregisterReceiver(finishReceiver);
    }
    
    @Override
    public void onResume() {
        // Starts the analytics session for this screen; paired with the call in onPause.
        super.onResume();
        // umeng
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        // Ends the analytics session started in onResume.
        super.onPause();
        // umeng
        MobclickAgent.onPause(this);
    }
    
    /**
     * 判断当前语言环境是否为中文（简体或繁体）
     */
    public static boolean isChineseLocale(final AboutActivity context) {
        // The result depends only on Locale.getDefault(), not on the context argument.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Lowercased so that a country of "CN" or "TW" matches the lowercase literals below.
        String country = locale.getCountry().toLowerCase();
        // 特殊处理
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        // Only the tags zh-CN and zh-TW return true. For example, zh_CN becomes "zh-CN" and
        // returns true, zh_HK stays "zh" and returns false, and pt_BR becomes "pt-BR" and also
        // returns false.
        if (language == null || (!language.trim().equals("zh-CN") && !language.trim().equals("zh-TW"))) {
            return false;
        }
        return true;
    }
    
}
