/*
 * Runs the profile editor, the settings rows, clear data, the update check and the About screen's
 * hidden console against the test server. appLogin signs in through the logo screen's QQ button
 * with a chosen account and keeps the main screen's controller in mainCtl, so resumeMain can make
 * that screen reload. Each test then opens the screen it needs from the Me tab. Edits are checked
 * three ways: on the screen, against the server through info(), and on the main screen after
 * resumeMain. FileProvider's cache of roots and the stored user outlive a test, so the Before and
 * After methods reset them.
 */
package com.welranex.app.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welranex.app.AppConfig;
import com.welranex.app.LogoActivity;
import com.welranex.app.R;
import com.welranex.app.activity.*;
import com.welranex.app.api.UserApi;
import com.welranex.app.bean.UserBean;
import com.welranex.app.bean.webview.JsObject;
import com.welranex.app.config.ApiConfig;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.dialog.UpdateDialog;
import com.welranex.app.dialog.base.CommandDialog;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** Editing the profile, the settings rows, clear data, the update check and the hidden console, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsJobsTest extends JobBase {
    /**
     * Set by appLogin and used by resumeMain; tests that start screens directly never set it.
     */
    private ActivityController<MainActivity> mainCtl;

    /** FileProvider keeps the first test's storage roots in a static cache; each test has its own. */
    @Before
    public void freshStorageRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The preferences outlive the test's app; no login is left for the next test. */
    @After
    public void logOut() {
        UserPrefs.clearUser(null);
    }

    /**
     * The account's sex f and city come from the login. The sign is set through the API before the
     * profile opens, so everything shown must come from the server.
     */
    @Test
    public void profileShowsMyInfoFromServer() throws Exception {
        // Gives the account a local file URI as its icon, so the image loader's record of loaded
        // URIs can confirm the icon was shown.
        String icon = "file://" + image("icon").getAbsolutePath();
        MainActivity main = appLogin("f", "杭州", icon);
        // A one-element array lets the anonymous handler set a flag that the await lambda reads.
        boolean[] done = {false};
        UserApi.updateUser(null, null, "我的签名", null, new ResponseHandler() {
            public void onSuccess(LoadResult r) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        UserProfileActivity profile = profile(main);
        await(shows(profile, "我的签名"));
        // The account's f is shown as 女.
        assertTrue(texts(profile).containsAll(Arrays.asList("修改资料", "Ann", "女", "杭州")));
        await(loaded(icon));
    }

    /**
     * EventBus calls methods named onEvent according to their parameter type. This subscriber
     * keeps the path of the last profile update event.
     */
    public static class Paths {
        public String path;

        public void onEvent(UserProfileActivity.ProfileUpdateEvent e) {
            path = e.path;
        }
    }

    /**
     * Picks a picture from the album row, crops it and uploads it. The test then checks it shows
     * on the profile and, once the main screen resumes, on the Me tab.
     */
    @Test
    public void avatarPickedIsUploadedAndShownHereAndOnMe() throws Exception {
        UserProfileActivity profile = profile(appLogin("m", "", null));
        Paths posted = new Paths();
        EventBus.getDefault().register(posted);
        profile.findViewById(R.id.vg_user_icon).performClick();
        // Row 1 of the action sheet starts the pick intent checked next.
        sheetRow(1).performClick();
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // An image that its provider gives no file path for is dropped, as a cancelled pick.
        Uri noPath = FileProvider.getUriForFile(profile, "com.welranex.app.fileprovider", image("shared"));
        // A FileProvider content URI must be treated as if nothing were picked, so it starts no
        // crop. The next crop request comes from the plain file URI after it.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(noPath));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("album"))));
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // No activity runs the crop, so the test writes bytes at the crop's output path itself
        // before reporting OK.
        Files.write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        await(toast("头像上传成功"));
        EventBus.getDefault().unregister(posted);
        // The event carries the local path, which the profile shows as a file URI.
        await(loaded("file://" + posted.path));
        String img = info().getImg();
        // The server stores the upload under its /img/ path, and the stored icon must follow it.
        assertTrue(img.startsWith(server.baseUrl() + "/img/"));
        await(() -> img.equals(UserPrefs.getUserIcon()));
        resumeMain();
        await(loaded(img));
    }

    /**
     * Each edit goes through AlterSignAcitivity and its counter. The result must show on the
     * profile, on the server and on the main screen after it resumes.
     */
    @Test
    public void nameAndSignAreSavedAndShownWithCounter() throws Exception {
        MainActivity main = appLogin("m", "", null);
        UserProfileActivity profile = profile(main);
        await(shows(profile, "Ann"));
        edit(profile, R.id.vg_user_name, "Bobby", "名字修改成功");
        edit(profile, R.id.vg_user_sign, "新的签名", "签名修改成功");
        assertTrue(texts(profile).containsAll(Arrays.asList("Bobby", "新的签名")));
        assertEquals("Bobby", info().getName());
        resumeMain();
        await(shows(main, "新的签名"));
        assertTrue(texts(main).contains("Bobby"));
    }

    @Test
    public void nameAndSignRowsOpenTheEditorWhenTheProfileDidNotLoad() throws Exception {
        MainActivity main = appLogin("m", "", null);
        // With the server stopped the profile never fills in, yet both rows must still open the
        // editor.
        server.stop();
        UserProfileActivity profile = profile(main);
        profile.findViewById(R.id.vg_user_name).performClick();
        next(profile, AlterSignAcitivity.class);
        profile.findViewById(R.id.vg_user_sign).performClick();
        next(profile, AlterSignAcitivity.class);
    }

    /**
     * Sex row 1 saves f and shows 女. The region dialog's three wheels cascade, each chosen value
     * loading the next wheel's list.
     */
    @Test
    public void sexAndRegionAreSavedAndShown() throws Exception {
        MainActivity main = appLogin("m", "", null);
        UserProfileActivity profile = profile(main);
        await(shows(profile, "男"));
        profile.findViewById(R.id.vg_user_sex).performClick();
        sheetRow(1).performClick();
        await(shows(profile, "女"));
        assertEquals("f", info().getSex());
        profile.findViewById(R.id.vg_user_address).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        NumberPicker province = (NumberPicker) area.findViewById(R.id.dp_provice);
        NumberPicker city = (NumberPicker) area.findViewById(R.id.dp_city);
        // Waits until the area list has loaded into the province wheel.
        await(() -> province.getDisplayedValues() != null);
        NumberPicker region = (NumberPicker) area.findViewById(R.id.dp_region);
        assertEquals("[广东, 浙江]", Arrays.toString(province.getDisplayedValues()));
        // Value 1 is 浙江, whose cities are 杭州 and 宁波. Then 宁波 brings its regions, and value 1 there
        // picks 鄞州区.
        scroll(province, 1);
        assertEquals("[杭州, 宁波]", Arrays.toString(city.getDisplayedValues()));
        scroll(city, 1);
        assertEquals("[海曙区, 鄞州区]", Arrays.toString(region.getDisplayedValues()));
        scroll(region, 1);
        area.findViewById(R.id.tv_confirm).performClick();
        await(shows(profile, "宁波"));
        // The server keeps the chosen city name.
        assertEquals("宁波", info().getCityName());
        resumeMain();
        await(shows(main, "宁波"));
    }

    /**
     * Seeds a cache file, a database file, the default preferences and a cached bitmap. Cancel
     * keeps all of them, while confirm removes them and the login.
     */
    @Test
    public void clearDataAfterConfirmationRemovesDataAndLogin() throws Exception {
        SettingActivity settings = settings(appLogin("m", "", null));
        File cached = new File(settings.getCacheDir(), "c.tmp"), db = settings.getDatabasePath("ormlite_sql.db");
        Files.write(cached.toPath(), new byte[]{1});
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[]{1});
        // commit writes the preferences file before returning, so it exists for the first check.
        settings.getSharedPreferences("default", 0).edit().putString("user_id", "1").commit();
        File prefs = new File(settings.getApplicationInfo().dataDir, "shared_prefs/default.xml");
        // Puts a bitmap in the image loader's memory cache under a key checked at the end.
        ImageUtils.cacheBitmap("k_2x2", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        settings.findViewById(R.id.tv_clear_cache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要清除数据？"));
        confirm.findViewById(R.id.tv_cancel).performClick();
        // Cancelling left every item and the login in place.
        assertTrue(cached.exists() && prefs.exists() && db.exists() && UserPrefs.isLoggedIn());
        settings.findViewById(R.id.tv_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertFalse(cached.exists() || db.exists() || prefs.exists() || UserPrefs.isLoggedIn());
        assertNull(PreferenceStore.getInstance().getString("host_url", null)); // a next write brings back nothing
        assertNull(ImageUtils.getImageLoader().getMemoryCache().get("k_2x2"));
    }

    /**
     * The first check finds a newer version, downloads it to UpdateDialog's apkPath and asks to
     * install it. Once the installed versionCode is set to 2, the same check reports the latest
     * version.
     */
    @Test
    public void updateCheckDownloadsNewerVersionOrSaysLatest() throws Exception {
        SettingActivity settings = settings(appLogin("m", "", null));
        // Makes Environment's public directories resolve under external storage, where the
        // download is saved.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // apkPath is a private static field, read by reflection so the saved file can be compared
        // later.
        File saved = new File((String) ReflectionHelpers.getStaticField(UpdateDialog.class, "apkPath"));
        saved.getParentFile().mkdirs();
        settings.findViewById(R.id.tv_update).performClick();
        // The offer dialog shows the release notes, and confirming it opens the download dialog.
        await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("修复已知问题"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains("正在下载新版本"));
        // The download dialog closes itself when done, at 100 percent.
        await(() -> !update.isShowing());
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.pb_progress)).getProgress());
        assertEquals("100%", ((TextView) update.findViewById(R.id.tv_progress_text)).getText().toString());
        // The install request is an activity start with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(settings).getNextStartedActivityForResult().intent.getType());
        // The saved file must match the server's upgrade.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/upgrade.apk").toPath()), Files.readAllBytes(saved.toPath()));

        // Changes the installed package's versionCode as the PackageManager shadow reports it.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
        settings.findViewById(R.id.tv_update).performClick();
        await(toast("已经是最新版本"));
    }

    /**
     * Sound starts on. After it is turned off, a freshly started screen must read it back as off,
     * while the alert switch stays on.
     */
    @Test
    public void messageAlertSettingsAreKeptAcrossStarts() {
        SettingActivity settings = settings(appLogin("m", "", null));
        settings.findViewById(R.id.tv_new_msg_alert).performClick();
        MessageSettingActivity first = next(settings, MessageSettingActivity.class);
        CompoundButton sound = (CompoundButton) first.findViewById(R.id.sw_msg_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        first.finish();
        // A new instance, so the switch states come from what was saved rather than from the old
        // views.
        MessageSettingActivity again = start(MessageSettingActivity.class, null);
        assertFalse(((CompoundButton) again.findViewById(R.id.sw_msg_sound)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_msg_alert)).isChecked());
    }

    @Test
    public void settingsRowsOpenAboutContactAndBlacklist() {
        SettingActivity settings = settings(appLogin("m", "", null));
        settings.findViewById(R.id.tv_contact_us).performClick();
        assertTrue(texts(next(settings, ContactUsActivity.class)).toString().contains("联系我们"));
        settings.findViewById(R.id.tv_black_list).performClick();
        next(settings, BlackListActivity.class);
        settings.findViewById(R.id.tv_about_us).performClick();
        TextView info = (TextView) next(settings, AboutActivity.class).findViewById(R.id.tv_info);
        assertEquals("Welranex1.0", info.getText().toString());
        // A long press adds the build suffix to the version text.
        info.performLongClick();
        assertEquals("Welranex1.0_buildtimelocal_v0", info.getText().toString());
    }

    /**
     * The console opens on a long press only after four taps. Each command listed in it is then
     * run through command, and its effect is checked.
     */
    @Test
    public void hiddenConsoleOpensAfterTapsAndRunsListedCommands() {
        AboutActivity about = start(AboutActivity.class, null);
        View icon = about.findViewById(R.id.iv_app_icon);
        for (int i = 0; i < 3; i++) {
            icon.performClick();
        }
        // After only three taps, a long press opens no dialog.
        icon.performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        // The fourth tap lets the long press open the console.
        icon.performClick();
        icon.performLongClick();
        command(about, "payoff");
        assertFalse(AppConfig.isPayOn());
        command(about, "info");
        String info = texts(next(about, LogActivity.class)).toString();
        // info opens the log screen, showing the current host and the pay state.
        assertTrue(info.contains("host mem:" + server.baseUrl()) && info.contains("isPayOn:false"));
        command(about, "payon");
        assertTrue(AppConfig.isPayOn());
        command(about, "netlogon");
        assertTrue(CacheableRequest.debugLog);
        command(about, "netlogoff");
        assertFalse(CacheableRequest.debugLog);
        command(about, "logoff");
        assertFalse(Logger.enabled);
        command(about, "logon");
        // Logged after logon, so the log command must show this line.
        Logger.info("a line for the log");
        command(about, "log");
        assertTrue(texts(next(about, LogActivity.class)).toString().contains("a line for the log"));
        // setid tapped from the list, with no number, must leave the id as set here and must not
        // report success.
        UserPrefs.setUserId("7");
        command(about, "setid");
        assertEquals("7", UserPrefs.getUserId());
        assertNotEquals("success", ShadowToast.getTextOfLatestToast());
        // host asks for a URL in a dialog. Confirming sets ApiConfig.baseUrl and stores the URL as
        // host_url.
        command(about, "host");
        Dialog host = ShadowDialog.getLatestDialog();
        ((EditText) host.findViewById(R.id.et_input_command)).setText("http://localhost:1");
        host.findViewById(R.id.tv_confirm).performClick();
        assertEquals("http://localhost:1", ApiConfig.baseUrl);
        assertEquals("http://localhost:1", PreferenceStore.getInstance().getString("host_url", null));
    }

    /**
     * Commands typed into the console take their argument after a space: sethost sets and stores
     * the URL, and setid sets the id and reports success.
     */
    @Test
    public void typedConsoleCommandsTakeTheirParameters() {
        AboutActivity about = start(AboutActivity.class, null);
        type(about, "sethost " + server.baseUrl() + "/x");
        assertEquals(server.baseUrl() + "/x", ApiConfig.baseUrl);
        assertEquals(server.baseUrl() + "/x", PreferenceStore.getInstance().getString("host_url", null));
        type(about, "setid 42");
        assertEquals("42", UserPrefs.getUserId());
        assertEquals("success", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Covers screens no other test reaches: the logo screen's disclaimer link, a web page opened
     * with url and title extras, and the people list.
     */
    @Test
    public void uncalledScreensOpenWithTheirLayouts() {
        UserPrefs.clearUser(null);
        LogoActivity logo = start(LogoActivity.class, null);
        logo.findViewById(R.id.tv_logo_declare).performClick();
        assertTrue(texts(next(logo, DeclareActivity.class)).toString().contains("免责声明"));
        String url = server.baseUrl() + "/page";
        Intent web = new Intent(logo, WebViewActivity.class).putExtra("url", url).putExtra("title", "帮助");
        WebViewActivity page = start(WebViewActivity.class, web);
        // The WebView shadow records the last URL loaded.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
        assertTrue(texts(page).contains("帮助"));
        assertTrue(texts(start(PeopleActivity.class, null)).contains("用户"));
    }

    /**
     * With null data the listener still runs and receives null; the starting value "unset" shows
     * whether it ran at all.
     */
    @Test
    public void webPageBridgeHandsEmptyDataToUiThread() {
        final String[] got = {"unset"};
        JsObject bridge = new JsObject(RuntimeEnvironment.getApplication());
        bridge.setOnGetDataListener(new JsObject.OnGetDataListener() {
            @Override
            public void onGetDataUIThread(String data) {
                got[0] = data;
            }
        });
        bridge.setData(null);
        // settle lets the hand-off to the UI thread run before the check.
        settle();
        assertNull(got[0]);
    }

    /**
     * Stores the login account and signs out, then presses the QQ button on the logo screen. Once
     * that screen finishes, builds the main screen from the intent it started.
     */
    private MainActivity appLogin(String sex, String city, String icon) {
        Map<String, String> a = new HashMap<>();
        a.put("openid", "ann");
        a.put("name", "Ann");
        a.put("sex", sex);
        a.put("city", city);
        a.put("icon", icon);
        // Platform.account is static and the login reads it, so sex, city and icon can vary from
        // test to test.
        Platform.account = a;
        UserPrefs.clearUser(null);
        LogoActivity logo = start(LogoActivity.class, null);
        logo.findViewById(R.id.btn_login_qq).performClick();
        await(logo::isFinishing);
        // setup runs the main screen through create, start and resume. The controller is kept for
        // resumeMain.
        mainCtl = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
        settle();
        return mainCtl.get();
    }

    private void resumeMain() {
        // Pausing and resuming makes the main screen run its resume work again, which is where it
        // shows changed profile data.
        mainCtl.pause().resume();
        settle();
    }

    private static UserProfileActivity profile(MainActivity main) {
        main.findViewById(R.id.tv_tab_me).performClick();
        settle();
        // The Me tab's avatar opens the profile.
        main.findViewById(R.id.iv_user_icon).performClick();
        return next(main, UserProfileActivity.class);
    }

    private static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.tv_tab_me).performClick();
        settle();
        main.findViewById(R.id.tv_settings).performClick();
        return next(main, SettingActivity.class);
    }

    private static void edit(UserProfileActivity profile, int row, String text, String toast) {
        profile.findViewById(row).performClick();
        AlterSignAcitivity alter = next(profile, AlterSignAcitivity.class);
        ((EditText) alter.findViewById(R.id.et_input_sign)).setText(text);
        // The counter shows the typed length over 30; "Bobby" gives 5/30.
        assertEquals(text.length() + "/30", ((TextView) alter.findViewById(R.id.tv_num)).getText().toString());
        alter.findViewById(R.id.btn_actionbar_right_0).performClick();
        await(toast(toast));
        assertTrue(alter.isFinishing());
        // The editor's result is handed to the profile by hand so the profile updates its row.
        shadowOf(profile).receiveResult(alter.getIntent(), shadowOf(alter).getResultCode(), shadowOf(alter).getResultIntent());
    }

    /** Ends a scroll of the wheel on the value, as a fling does. */
    private static void scroll(NumberPicker picker, int value) {
        // setValueInternal with notify true calls the picker's change listener, which the public
        // setValue does not. That lets the next wheel reload as it would after a real scroll.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal", from(int.class, value), from(boolean.class, true));
    }

    private static View sheetRow(int pos) {
        // Action sheets are popup windows. The latest one's list is read, and row pos is built
        // anew.
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        return lv.getAdapter().getView(pos, null, lv);
    }

    /** Opens the console from About if it is not showing, and taps the command's row. */
    private static void command(Activity about, String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reuses a console that is already showing; otherwise four taps and a long press open it.
        if (!(d instanceof CommandDialog) || !d.isShowing()) {
            View icon = about.findViewById(R.id.iv_app_icon);
            for (int i = 0; i < 4; i++) {
                icon.performClick();
            }
            icon.performLongClick();
            d = ShadowDialog.getLatestDialog();
        }
        ListView lv = (ListView) d.findViewById(R.id.lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // A row's first text is the command name.
            if (name.equals(texts(row).get(0))) {
                // Clicks with the row's own view, position and id, then settles so the command's
                // work completes.
                lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        // Fails the test when no row carries that name.
        fail("no command " + name);
    }

    private static void type(Activity about, String line) {
        // Builds and shows the console directly, without the taps, then types the line and
        // confirms it.
        CommandDialog d = new CommandDialog(about, false);
        d.show();
        ((EditText) d.findViewById(R.id.et_input_command)).setText(line);
        d.findViewById(R.id.tv_confirm).performClick();
    }

    private static UserBean info() {
        LoadResult<?>[] r = new LoadResult[1];
        // Fetches the current user's info from the server; the handler keeps the result for the
        // await below.
        UserApi.getUserInfo(UserPrefs.getUserId(), new ResponseHandler<UserBean>() {
            public void onResponse(LoadResult<UserBean> result) {
                r[0] = result;
            }
        });
        await(() -> r[0] != null);
        return (UserBean) r[0].data;
    }

    private static File image(String name) throws Exception {
        // nanoTime keeps file names unique within a test and across tests that share the
        // directory.
        File f = new File(Environment.getExternalStorageDirectory(), name + System.nanoTime() + ".png");
        f.getParentFile().mkdirs();
        // Writes only the first four bytes of the PNG signature.
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return f;
    }

    private static Callable<Boolean> shows(Activity a, String text) {
        // These callables are evaluated on every await poll, so they see the screen's latest
        // texts.
        return () -> texts(a).contains(text);
    }

    private static Callable<Boolean> toast(String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static Callable<Boolean> loaded(String uri) {
        // loadedUris is a static record, kept by the image loader's listener, of URIs it has
        // displayed.
        return () -> ImageUtils.ImageDisplayListener.loadedUris.contains(uri);
    }
}
