/*
 * Robolectric tests for the cover screen's "more" popup menu, the settings, about, help and web
 * page screens, the finish broadcast and MyRadioGroup. Most tests drive a screen through list taps
 * or view clicks, then read back what it started with getNextStartedActivity, what it stored in
 * SharedPreferences, or what a second instance shows. The tap, row and page helpers let each
 * ListView row be clicked, read and checked the same way. Some tests change the JVM-wide default
 * locale to pick the Chinese or English pages, so the locale captured per instance is put back
 * after each test.
 */
package cn.calvitec.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.calvitec.cover.activity.AboutActivity;
import cn.calvitec.cover.activity.CoverActivity;
import cn.calvitec.cover.activity.HelpActivity;
import cn.calvitec.cover.activity.ManageVoutActivity;
import cn.calvitec.cover.activity.SettingsActivity;
import cn.calvitec.cover.activity.WebViewActivity;
import cn.calvitec.cover.util.MyRadioGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The menu, the settings, about, help and web page screens, closing all screens and MyRadioGroup
 * (jobs 13, 16 to 20 and 23).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The Robolectric application; its shadow yields the latest popup window and, through
     * checkActivities, decides whether starting an unresolvable intent fails.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so this holds the default locale from
     * before that test changed it.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Locale.setDefault is global to the JVM; without this, a test that ends on CHINA or US would
     * change which pages later tests open.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Job 13: each row of the "more" menu. */
    @Test
    public void menuRowsOpenTheirScreens() {
        CoverActivity cover = Fixtures.cover();
        // The order matters: started.get(0) to get(3) below are matched to these rows by index.
        int[] rows = {R.id.popup_window_vout_text_view_id, R.id.popup_window_join_qq_text_view_id,
                R.id.popup_window_settings_text_view_id, R.id.popup_window_about_text_view_id};
        List<Intent> started = new ArrayList<>();
        for (int row : rows) {
            // The popup is reopened on each pass because clicking a row dismisses it, as the
            // assert after the click checks.
            cover.moreImageView.performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(row).performClick();
            assertFalse(popup.isShowing());
            // getNextStartedActivity removes the intent from the queue, so each pass collects only
            // what its own row started.
            started.add(shadowOf(cover).getNextStartedActivity());
        }
        assertEquals(ManageVoutActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("CoverActivity", started.get(0).getStringExtra("from"));
        // The join row starts a URI intent with no component class, so only its scheme is checked.
        assertEquals("mqqopensdkapi", started.get(1).getData().getScheme());
        assertEquals(SettingsActivity.class.getName(), started.get(2).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), started.get(3).getComponent().getClassName());
        // No app for the join-group link: the click does nothing.
        shadowOf(app).checkActivities(true);
        // With activity checking on, startActivity for this URI has nothing to resolve to; the
        // test passes only if this click handles that failure without throwing.
        cover.moreImageView.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(rows[1]).performClick();
    }

    /** Job 16: each row flips its stored preference and its icon; a new screen shows them. */
    @Test
    public void settingsRowsToggleAndAreStored() {
        // This must be the same preference file the settings screen writes, or the reads below
        // would only ever see the defaults.
        SharedPreferences pref = app.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        // Keys and defaults pair by index with settings rows 0, 1 and 2.
        String[] keys = {"isVibrator", "isKeepScreenOn", "isShowTestRotateButton"};
        boolean[] defaults = {true, true, false};
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < keys.length; i++) {
            assertEquals(icon(defaults[i]), row(settings.settingsList, i).get("settings_list_icon"));
            tap(settings.settingsList, i);
            // Reading with the row's own default means an unwritten key would fail this check, so
            // it proves the tap wrote the flipped value.
            assertEquals(!defaults[i], pref.getBoolean(keys[i], defaults[i]));
            assertEquals(icon(!defaults[i]), row(settings.settingsList, i).get("settings_list_icon"));
        }
        // A fresh instance builds its rows from the stored preferences, so matching icons here
        // prove the values were persisted, not just kept in the first screen.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < keys.length; i++) {
            assertEquals(icon(!defaults[i]), row(again.settingsList, i).get("settings_list_icon"));
        }
        // After the loop isShowTestRotateButton is true; a second tap must store false, and
        // reading with default true means only a stored false passes.
        tap(again.settingsList, 2);
        assertFalse(pref.getBoolean(keys[2], true));
    }

    /** Job 17: the about rows, the privacy page per locale, the permission page, feedback. */
    @Test
    public void aboutShowsTheAppAndOpensItsPages() throws IOException {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Rows 0 to 3 must show these four texts in this order.
        String[] contents = {app.getString(R.string.about_activity_app_name), "1.0", "1",
                app.getString(R.string.about_activity_copyright)};
        for (int i = 0; i < contents.length; i++) {
            TextView content = about.listView.getAdapter().getView(i, null, about.listView)
                    .findViewById(R.id.aboutListItemContent);
            assertEquals(contents[i], content.getText().toString());
        }
        // The locale is read when the row is tapped, so the same screen opens the Chinese privacy
        // page here and the English one after the switch.
        Locale.setDefault(Locale.CHINA);
        tap(about.listView, 4);
        assertEquals("file:///android_asset/cover_video_privacy.html", page(about));
        Locale.setDefault(Locale.US);
        tap(about.listView, 4);
        assertEquals("file:///android_asset/privacy_en.html", page(about));
        // The permission row opens the _cn page even while the locale is US.
        tap(about.listView, 5);
        assertEquals("file:///android_asset/permission_cn.html", page(about));
        shadowOf(app).checkActivities(true);
        tap(about.listView, 6);
        // With activity checking on, the feedback row cannot start a mail app and must show this
        // toast instead.
        assertEquals(app.getString(R.string.about_activity_mail_app_not_install), ShadowToast.getTextOfLatestToast());
    }

    /** Jobs 17 and 18: only zh-CN and zh-TW get the Chinese pages. */
    @Test
    public void onlyChinaAndTaiwanCountAsChinese() {
        // zh-HK and country-less zh both fail the check: the Chinese pages need country CN or TW.
        Locale[] locales = {Locale.CHINA, Locale.TAIWAN, new Locale("zh", "HK"), Locale.CHINESE, Locale.US};
        boolean[] chinese = {true, true, false, false, false};
        for (int i = 0; i < locales.length; i++) {
            Locale.setDefault(locales[i]);
            // The locale string is the failure message so a broken case names itself; with null
            // passed, the result here must follow the default locale just set.
            assertEquals(locales[i].toString(), chinese[i], AboutActivity.isChineseLocale(null));
            assertEquals(locales[i].toString(), chinese[i], HelpActivity.isChineseLocale(null));
        }
    }

    /** Job 18: a topic opens its _cn or _en page. */
    @Test
    public void helpTopicOpensItsPage() throws IOException {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Locale.setDefault(Locale.CHINA);
        tap(help.listView, 2);
        // page also opens the asset, so a missing resolution_cn.html fails here.
        assertEquals("file:///android_asset/resolution_cn.html", page(help));
        Locale.setDefault(Locale.US);
        tap(help.listView, 2);
        assertEquals("file:///android_asset/resolution_en.html", page(help));
    }

    /** Job 19: the page is loaded under its title. */
    @Test
    public void webPageLoadsUnderItsTitle() {
        // The screen takes its URL and title from the HELP_URI and HELP_TITLE extras of webIntent.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, webIntent()).setup().get();
        assertEquals("Help", ((TextView) web.findViewById(R.id.help_activity_help_text_view)).getText().toString());
        // The shadow WebView records the last URL passed to it.
        assertEquals("file:///android_asset/feedback_en.html", shadowOf(web.webView).getLastLoadedUrl());
    }

    /** Job 20: the finish broadcast closes every open screen. */
    @Test
    public void finishBroadcastClosesEveryScreen() {
        // One instance of each screen type, so each one's own handling of the broadcast is
        // checked.
        List<Activity> screens = new ArrayList<>();
        screens.add(Fixtures.cover());
        for (Class<? extends Activity> type : List.of(SettingsActivity.class, AboutActivity.class, HelpActivity.class)) {
            screens.add(Robolectric.buildActivity(type).setup().get());
        }
        // ManageVoutActivity gets the same "from" extra the cover menu sends it.
        screens.add(Robolectric.buildActivity(ManageVoutActivity.class,
                new Intent(app, ManageVoutActivity.class).putExtra("from", "CoverActivity")).setup().get());
        screens.add(Robolectric.buildActivity(WebViewActivity.class, webIntent()).setup().get());
        // This action string must match the one the screens register for.
        app.sendBroadcast(new Intent("cn.calvitec.cover.finish.activity"));
        // Broadcast delivery is posted to the main looper; without idling, no receiver runs before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : screens) {
            // The simple class name is the message, so a failure names the screen that stayed
            // open.
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    /** Job 23: one button checked at a time, the listener told each id. */
    @Test
    public void radioGroupKeepsOneButtonChecked() {
        MyRadioGroup group = new MyRadioGroup(app);
        List<Integer> told = new ArrayList<>();
        group.setOnCheckedChangeListener((changed, id) -> told.add(id));
        RadioButton[] buttons = new RadioButton[4];
        for (int i = 0; i < buttons.length; i++) {
            // Button i gets id i + 1, so ids run 1 to 4 and never 0.
            buttons[i] = new RadioButton(app);
            buttons[i].setId(i + 1);
        }
        for (int i = 0; i < 3; i++) {
            group.addView(buttons[i]);
        }
        // Clicking indexes 1, 0, 2 checks ids 2, 1, 3 in turn, and each click must uncheck the one
        // before.
        for (int i : new int[] {1, 0, 2}) {
            buttons[i].performClick();
            assertChecked(group, buttons, i);
        }
        // Button 3 is checked before it is added, so the group must adopt it as checked and clear
        // button 2.
        buttons[3].setChecked(true);
        group.addView(buttons[3]);
        assertChecked(group, buttons, 3);
        // Each change is told once: the three clicks give 2, 1, 3 and adding the checked button
        // gives 4.
        assertEquals(List.of(2, 1, 3, 4), told);
    }

    /**
     * Exactly the button at index checked is on, and the group reports its id, which is index + 1.
     */
    private static void assertChecked(MyRadioGroup group, RadioButton[] buttons, int checked) {
        for (int i = 0; i < buttons.length; i++) {
            assertEquals("button " + i, i == checked, buttons[i].isChecked());
        }
        assertEquals(checked + 1, group.getCheckedRadioButtonId());
    }

    /**
     * Extras read by WebViewActivity: the page to load and the title shown above it.
     */
    private Intent webIntent() {
        return new Intent(app, WebViewActivity.class).putExtra("HELP_URI", "file:///android_asset/feedback_en.html")
                .putExtra("HELP_TITLE", "Help");
    }

    /**
     * Each settings row shows on when its flag is true, off when false.
     */
    private static int icon(boolean on) {
        return on ? R.drawable.on : R.drawable.off;
    }

    /**
     * Settings rows are Map items; the icon sits under "settings_list_icon".
     */
    private static Map<?, ?> row(ListView list, int position) {
        return (Map<?, ?>) list.getAdapter().getItem(position);
    }

    /**
     * A fresh row view is built and passed with the position as both position and id, which runs
     * the list's item click listener.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The page the activity opened in WebViewActivity; its asset must exist. */
    private static String page(Activity activity) throws IOException {
        // Takes the next intent the screen started, so each call checks only the latest tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String uri = intent.getStringExtra("HELP_URI");
        // Strips the asset prefix and opens the file; a missing asset throws IOException and fails
        // the test.
        activity.getAssets().open(uri.substring("file:///android_asset/".length())).close();
        return uri;
    }
}
