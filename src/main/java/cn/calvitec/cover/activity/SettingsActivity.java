/*
 * Shows a three-row on/off settings list and flips the matching boolean in the
 * "CalviTecPreference" shared preferences when a row is tapped. onCreate reads each preference
 * once to pick the on or off icon, builds one map per row into settingItems and binds them to the
 * list through a SimpleAdapter. The click handler rereads the stored value, writes its opposite,
 * swaps the icon in the same row map and refreshes the adapter, so the icon always follows the
 * value just written. A finish broadcast, the back image and analytics calls in onPause and
 * onResume round out the lifecycle.
 */
package cn.calvitec.cover.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.calvitec.cover.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen with on/off rows stored in the "CalviTecPreference" preferences. A row's list
 * position decides which preference key a tap toggles.
 */
public class SettingsActivity extends Activity {
    /**
     * One map per row in list order: index 0 is the vibrator row, 1 keep screen on, 2 the test
     * rotate button. Each map holds a drawable id under "settings_list_icon" and a title under
     * "settings_list_title", the two keys the adapter binds. The click handler edits these maps in
     * place by index, so the order of the adds in onCreate must match its index checks.
     */
    public List<Map<String, Object>> settingItems = new ArrayList<>();
    /**
     * Built once in onCreate over settingItems; it does not see edits to the maps until
     * notifyDataSetChanged is called.
     */
    public SimpleAdapter settingsAdapter;
    public ListView settingsList;

    /**
     * Closes this screen when any component broadcasts "cn.calvitec.cover.finish.activity". It is
     * registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SettingsActivity", "onReceive: " + intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is built so a finish broadcast can close the screen as soon
        // as it exists; the matching unregister is in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.cover.finish.activity"));

        // Window features must be requested before setContentView adds content, and the custom
        // title layout can only be set after the content view exists, so these three calls keep
        // this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_settings);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settings_activity_title_bar);

        ImageView mBackImageView = (ImageView) findViewById(R.id.settings_activity_back_image_view);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("SettingsActivity", "mBackImageView onClick");
                finish();
            }
        });

        this.settingsList = (ListView) findViewById(R.id.settingsList);
        this.settingsList.setVerticalScrollBarEnabled(false);
        this.settingsList.setFastScrollEnabled(false);

        // Starts from an empty list so only the three rows built below are shown.
        settingItems.clear();

        Map<String, Object> vibratorItem = new HashMap<>();

        SharedPreferences mPref = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        // Each row's missing-key default here must equal the default used for the same key in the
        // click handler. With true here and true there, a fresh install shows "on" and the first
        // tap stores false. A mismatched default would make the first tap store the value already
        // shown.
        boolean isVibrator = mPref.getBoolean("isVibrator", true);
        if (isVibrator) {
            vibratorItem.put("settings_list_icon", R.drawable.on);
        } else {
            vibratorItem.put("settings_list_icon", R.drawable.off);
        }
        vibratorItem.put("settings_list_title", getText(R.string.settings_activity_close_vibrator_title));
        settingItems.add(vibratorItem);

        Map<String, Object> keepScreenOnItem = new HashMap<>();
        boolean isKeepScreenOn = mPref.getBoolean("isKeepScreenOn", true);
        if (isKeepScreenOn) {
            keepScreenOnItem.put("settings_list_icon", R.drawable.on);
        } else {
            keepScreenOnItem.put("settings_list_icon", R.drawable.off);
        }
        keepScreenOnItem.put("settings_list_title", getText(R.string.settings_activity_keep_screen_on_title));
        settingItems.add(keepScreenOnItem);

        Map<String, Object> testRotateButtonItem = new HashMap<>();
        boolean isShowTestRotateButton = mPref.getBoolean("isShowTestRotateButton", false);
        if (isShowTestRotateButton) {
            testRotateButtonItem.put("settings_list_icon", R.drawable.on);
        } else {
            testRotateButtonItem.put("settings_list_icon", R.drawable.off);
        }
        testRotateButtonItem.put("settings_list_title", getText(R.string.settings_activity_show_test_button_on_title));
        settingItems.add(testRotateButtonItem);

        // SimpleAdapter pairs the keys and view ids by position: the icon id goes to
        // settingsListItemPic and the title to settingsListItemTitle.
        this.settingsAdapter = new SimpleAdapter(this, settingItems, R.layout.activity_settings_list_item,
                new String[]{"settings_list_icon", "settings_list_title"},
                new int[]{R.id.settingsListItemPic, R.id.settingsListItemTitle});
        this.settingsList.setAdapter(settingsAdapter);
        this.settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The current value is read back from storage on every tap instead of from the row
                // map, so storage is the source of truth for the flip.
                SharedPreferences mPref = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPref.edit();
                // The tapped position selects the preference key. Any position other than 0, 1 or
                // 2 changes nothing but still refreshes the adapter.
                if (0 == index) {
                    final String key = "isVibrator";
                    // Trace for the vibrator row: stored true, or absent so defaulting to true,
                    // sets the icon to off and writes false. A second tap reads false, sets the
                    // icon to on and writes true.
                    boolean isSelected = mPref.getBoolean(key, true);
                    if (isSelected) {
                        settingItems.get(index).put("settings_list_icon", R.drawable.off);
                        editor.putBoolean(key, false);
                    } else {
                        settingItems.get(index).put("settings_list_icon", R.drawable.on);
                        editor.putBoolean(key, true);
                    }
                    // commit writes synchronously before the list is refreshed; its boolean result
                    // is not checked.
                    editor.commit();
                } else if (1 == index) {
                    final String key = "isKeepScreenOn";
                    boolean isSelected = mPref.getBoolean(key, true);
                    if (isSelected) {
                        settingItems.get(index).put("settings_list_icon", R.drawable.off);
                        editor.putBoolean(key, false);
                    } else {
                        settingItems.get(index).put("settings_list_icon", R.drawable.on);
                        editor.putBoolean(key, true);
                    }
                    editor.commit();
                } else if (2 == index) {
                    final String key = "isShowTestRotateButton";
                    boolean isSelected = mPref.getBoolean(key, false);
                    if (isSelected) {
                        settingItems.get(index).put("settings_list_icon", R.drawable.off);
                        editor.putBoolean(key, false);
                    } else {
                        settingItems.get(index).put("settings_list_icon", R.drawable.on);
                        editor.putBoolean(key, true);
                    }
                    editor.commit();
                }
                // Redraws the rows from the edited maps so the swapped icon appears.
                settingsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The MobclickAgent pause and resume calls are made in pairs, one from each lifecycle
        // callback.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
