/*
 * Shows a help menu of twelve topics, each a row with the same forward icon and a title, and opens
 * a bundled HTML page for the tapped topic. onCreate registers the finish receiver, installs the
 * custom title bar with a back button, fills listItems, binds it through a SimpleAdapter, and sets
 * a click handler that maps positions 0 to 11 onto asset pages. Each branch asks isChineseLocale
 * whether to use a _cn or an _en page and passes the URL to startWebView. The receiver lives from
 * onCreate to onDestroy, and onResume/onPause report the visible period to the analytics agent.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.calvitec.cover.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 帮助页面
 */
public class HelpActivity extends Activity {
    /**
     * Bound to R.id.helpList; its rows are the twelve maps in listItems, in insertion order.
     */
    public ListView listView;// 列表
    public SimpleAdapter adapter;// 适配器
    /**
     * Each map holds only help_list_icon and help_list_title; unlike the about screen, there is no
     * content key.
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
        this.setContentView(R.layout.activity_help);
        // Must follow requestWindowFeature, which Android accepts only before setContentView; the
        // title layout installed here holds the back button.
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.help_activity_title_bar);
        
        // 返回按钮
        ImageView mBackImageView = (ImageView) findViewById(R.id.help_activity_back_image_view);
        // Tapping back finishes only this activity and returns to whatever started it.
        mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("HelpActivity", "mBackImageView onClick");
                HelpActivity.this.finish();
            }
        });
        
        // 列表
        listView = (ListView) findViewById(R.id.helpList);
        // Both the scroll bar and the fast-scroll thumb are turned off, so the list scrolls with
        // no visible indicator.
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);
        
        // 数据列表
        listItems.clear();
        // 基础手册
        Map<String, Object> manualItem = new HashMap<String, Object>();
        // Row 0. Every row uses the same forward drawable ID as its icon, so only the title tells
        // rows apart.
        manualItem.put("help_list_icon", R.drawable.forward);
        manualItem.put("help_list_title", this.getText(R.string.help_activity_basic_manual_title));
        listItems.add(manualItem);
        // 压缩视频
        Map<String, Object> compressVideoItem = new HashMap<String, Object>();
        compressVideoItem.put("help_list_icon", R.drawable.forward);
        // Row 1. The click handler keys on the order rows are added here, so inserting a topic in
        // the middle shifts every later position and the page it opens.
        compressVideoItem.put("help_list_title", this.getText(R.string.help_activity_compress_video_title));
        listItems.add(compressVideoItem);
        // 分辨率
        Map<String, Object> resolutionItem = new HashMap<String, Object>();
        resolutionItem.put("help_list_icon", R.drawable.forward);
        // Row 2, matched by position 2 and the resolution pages.
        resolutionItem.put("help_list_title", this.getText(R.string.help_activity_resolution_title));
        listItems.add(resolutionItem);
        // 视频格式
        Map<String, Object> formatItem = new HashMap<String, Object>();
        formatItem.put("help_list_icon", R.drawable.forward);
        // Row 3, the format topic, matched by position 3 and the format pages.
        formatItem.put("help_list_title", this.getText(R.string.help_activity_video_format_title));
        listItems.add(formatItem);
        // 画质
        Map<String, Object> qualityItem = new HashMap<String, Object>();
        qualityItem.put("help_list_icon", R.drawable.forward);
        // Row 4, quality; rows 5 and 6 below are the video and audio codec topics.
        qualityItem.put("help_list_title", this.getText(R.string.help_activity_video_quality_title));
        listItems.add(qualityItem);
        // 视频编码
        Map<String, Object> vcodecItem = new HashMap<String, Object>();
        vcodecItem.put("help_list_icon", R.drawable.forward);
        vcodecItem.put("help_list_title", this.getText(R.string.help_activity_video_codec_title));
        listItems.add(vcodecItem);
        // 音频编码
        Map<String, Object> acodecItem = new HashMap<String, Object>();
        acodecItem.put("help_list_icon", R.drawable.forward);
        acodecItem.put("help_list_title", this.getText(R.string.help_activity_audio_codec_title));
        listItems.add(acodecItem);
        // 分享到
        Map<String, Object> shareToItem = new HashMap<String, Object>();
        shareToItem.put("help_list_icon", R.drawable.forward);
        shareToItem.put("help_list_title", this.getText(R.string.help_activity_share_to_title));
        // Row 7, sharing to other apps, matched by the share_to pages.
        listItems.add(shareToItem);
        // 从其他应用分享
        Map<String, Object> shareFromItem = new HashMap<String, Object>();
        shareFromItem.put("help_list_icon", R.drawable.forward);
        shareFromItem.put("help_list_title", this.getText(R.string.help_activity_share_from_title));
        // Row 8, sharing from other apps, matched by the share_from pages.
        listItems.add(shareFromItem);
        // 圆形转码
        Map<String, Object> circleItem = new HashMap<String, Object>();
        circleItem.put("help_list_icon", R.drawable.forward);
        circleItem.put("help_list_title", this.getText(R.string.help_activity_circle_transcode_title));
        // Row 9, circle transcoding, matched by the circle pages.
        listItems.add(circleItem);
        // 输出文件名
        Map<String, Object> outNameItem = new HashMap<String, Object>();
        outNameItem.put("help_list_icon", R.drawable.forward);
        outNameItem.put("help_list_title", this.getText(R.string.help_activity_out_file_name_title));
        // Row 10, output file name, matched by the out_name pages.
        listItems.add(outNameItem);
        // 意见反馈
        Map<String, Object> feedbackItem = new HashMap<String, Object>();
        feedbackItem.put("help_list_icon", R.drawable.forward);
        feedbackItem.put("help_list_title", this.getText(R.string.help_activity_feedback_name_title));
        // Row 11, the last one. Unlike the about screen, feedback here opens a help page rather
        // than a mail composer.
        listItems.add(feedbackItem);
        
        // Two keys are bound to two view IDs by index: icon to helpListItemPic and title to
        // helpListItemTitle.
        adapter = new SimpleAdapter(this, listItems, R.layout.activity_help_list_item,
                new String[] { "help_list_icon", "help_list_title" },
                new int[] { R.id.helpListItemPic, R.id.helpListItemTitle });
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are tested in ascending order; with twelve rows and no headers, each
                // tap on a row matches exactly one branch.
                if (0 == position) {
                    // 基础手册
                    if (isChineseLocale(HelpActivity.this)) {
                        // With a zh_CN or zh_TW default locale this opens media_basic_cn.html;
                        // every other locale, zh_HK included, opens the _en page below.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/media_basic_cn.html");
                    } else {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/media_basic_en.html");
                    }
                } else if (1 == position) {
                    // 压缩视频
                    if (isChineseLocale(HelpActivity.this)) {
                        // The same locale rule applies to every branch; for example, en_US opens
                        // transcode_en.html.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/transcode_cn.html");
                    } else {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/transcode_en.html");
                    }
                } else if (2 == position) {
                    // 分辨率
                    if (isChineseLocale(HelpActivity.this)) {
                        // For example, a device set to zh_TW that taps the third row opens
                        // resolution_cn.html.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/resolution_cn.html");
                    } else {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/resolution_en.html");
                    }
                } else if (3 == position) {
                    // 输出视频格式
                    if (isChineseLocale(HelpActivity.this)) {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/format_cn.html");
                    } else {
                        // A locale such as fr_FR, or pt_BR, which isChineseLocale rewrites but
                        // still rejects, lands on this English page.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/format_en.html");
                    }
                } else if (4 == position) {
                    // 画质
                    if (isChineseLocale(HelpActivity.this)) {
                        // Position 4 is the quality row; both quality pages are local asset files.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/quality_cn.html");
                    } else {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/quality_en.html");
                    }
                } else if (5 == position) {
                    // 视频编码
                    if (isChineseLocale(HelpActivity.this)) {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/vcodec_cn.html");
                    } else {
                        // English video codec page for any locale other than zh-CN and zh-TW.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/vcodec_en.html");
                    }
                } else if (6 == position) {
                    // 音频编码
                    if (isChineseLocale(HelpActivity.this)) {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/acodec_cn.html");
                    } else {
                        // English audio codec page; positions 5 and 6 must stay in the same order
                        // as the vcodec and acodec rows above.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/acodec_en.html");
                    }
                } else if (7 == position) {
                    // 分享到
                    if (isChineseLocale(HelpActivity.this)) {
                        // Chinese page for the share-to topic at position 7.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/share_to_cn.html");
                    } else {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/share_to_en.html");
                    }
                } else if (8 == position) {
                    // 从其他应用分享
                    if (isChineseLocale(HelpActivity.this)) {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/share_from_cn.html");
                    } else {
                        // English page for sharing from other apps, at position 8.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/share_from_en.html");
                    }
                } else if (9 == position) {
                    // 圆形转码
                    if (isChineseLocale(HelpActivity.this)) {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/circle_cn.html");
                    } else {
                        // English page for circle transcoding, at position 9.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/circle_en.html");
                    }
                } else if (10 == position) {
                    // 输出文件名
                    if (isChineseLocale(HelpActivity.this)) {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/out_name_cn.html");
                    } else {
                        // English page for the output file name topic, at position 10.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/out_name_en.html");
                    }
                } else if (11 == position) {
                    // 意见反馈
                    if (isChineseLocale(HelpActivity.this)) {
                        startWebView(HelpActivity.this,
                                "file:///android_asset/feedback_cn.html");
                    } else {
                        // The last branch; position 11 is the final row, so there is no branch
                        // after it.
                        startWebView(HelpActivity.this,
                                "file:///android_asset/feedback_en.html");
                    }
                }
            }
        });
    }
    
    // 广播
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        // Runs on a broadcast with action cn.calvitec.cover.finish.activity, the same action
        // AboutActivity listens for, so one broadcast closes both screens if they are open.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("HelpActivity", "onReceive: " + intent);
            HelpActivity.this.finish();
        }
    };
    
    /**
     * 启动详情页
     *
     * @param context activity
     * @param uri     主页
     */
    public static void startWebView(final HelpActivity context, final String uri) {
        // 进入详情页
        Intent intent = new Intent(context, WebViewActivity.class);
        // The intent is explicit to WebViewActivity; the MAIN action is set alongside the target
        // class.
        intent.setAction("android.intent.action.MAIN");
        // Only HELP_URI is sent; unlike AboutActivity.startWebView, this screen passes no
        // HELP_TITLE extra.
        intent.putExtra("HELP_URI", uri);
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
    public static boolean isChineseLocale(final HelpActivity context) {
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
        // Only the tags zh-CN and zh-TW return true. For example, zh_TW becomes "zh-TW" and
        // returns true, zh_SG stays "zh" and returns false, and pt_PT becomes "pt-PT" and also
        // returns false.
        if (language == null || (!language.trim().equals("zh-CN") && !language.trim().equals("zh-TW"))) {
            return false;
        }
        return true;
    }
    
}
