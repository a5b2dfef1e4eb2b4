/*
 * Covers the servicer's settings screen, the version update and log out, all reached from
 * MainActivity under Robolectric. settings opens the settings activity from the Me tab. dialog
 * waits for the latest alert dialog, and confirm clicks its positive button and idles the main
 * looper so the click's work runs before the next assertion. The tests check the update dialog,
 * the DownAPKService download and its install intent, the version row, the push switch, clearing
 * of material folders, the rows that need a login, log out and the first back press.
 */
package com.pelvera.xiangli;

import static com.pelvera.xiangli.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvera.xiangli.servicer.MainActivity;
import com.pelvera.xiangli.servicer.fragment.MeFragment;
import com.pelvera.xiangli.servicer.me.SettingActivity;
import com.pelvera.xiangli.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandInServer;

/** Settings, version update and log out, from servicer.MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Activity settings(MainActivity main) {
        return ServicerTest.open(main, ServicerTest.tab(main, R.id.rb_main_bottom_me, MeFragment.class), R.id.iv_me_fragment);
    }

    static AlertDialog dialog() {
        // Dialogs appear after a server answer, so this waits until one has been shown.
        AppTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click, so its effects are visible as soon
        // as confirm returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Storage is reported as mounted before MainActivity starts, so the update flow sees
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = ServicerTest.main();
        // MainActivity offers the update on its own after login, and the message checked is the
        // server's release note.
        AlertDialog dialog = dialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        confirm(dialog);
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(DownAPKService.class.getName(), download.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正在后台进行下载，下载到"));

        shadowOf(main).clearNextStartedActivities(); // the storage permission request
        // Robolectric only records the service start, so the service is built and run here with
        // the same intent.
        DownAPKService service = Robolectric.buildService(DownAPKService.class, download).create().get();
        // START_REDELIVER_INTENT tells the system to deliver the same intent again if the process
        // is killed while the service runs.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(download, 0, 1));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1 << 16, which is 65536.
        Notification started = shadowOf(notifications).getNotification(1 << 16);
        assertEquals("香里1.1.apk", shadowOf(started).getContentTitle().toString());

        // The download runs in the background, so this waits until the service starts the
        // installer.
        AppTest.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The APK is written at downLoadPath plus the file name, and its bytes must equal what the
        // server sent.
        assertEquals(download.getStringExtra("downLoadPath") + "香里1.1.apk", apk.getPath());
        assertEquals("APK-UPDATE-1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void settingsShowsVersionAndOffersUpdateOnlyWhenNewer() {
        Activity setting = settings(ServicerTest.main());
        TextView version = (TextView) setting.findViewById(R.id.textView_version);
        AppTest.waitFor(() -> "1.1".equals(version.getText().toString()));
        // Resets the dialogs so that dialog() returns the one from this click, not the one
        // MainActivity showed at start.
        ShadowAlertDialog.reset();
        setting.findViewById(R.id.layout_version).performClick();
        assertEquals("修复已知问题", shadowOf(dialog()).getMessage().toString());

        // Once the app's version name equals the server's 1.1, the same click shows the
        // latest-version toast instead of a dialog.
        MyApplication.mVersionName = "1.1";
        setting.findViewById(R.id.layout_version).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionReplyWithoutFieldsLeavesScreensUp() throws Exception {
        // a server whose version entry is empty answers {"success":{}}
        Path data = Files.createTempFile("server-data", ".json");
        // replaceFirst turns the first "version": { into "version": {}, "former": {, which empties
        // the version entry and moves its old fields under another key; the brace is escaped
        // because the pattern is a regex.
        Files.write(data, new String(Files.readAllBytes(Paths.get("src/test/resources/server-data.json")), "UTF-8")
                .replaceFirst("\"version\": \\{", "\"version\": {}, \"former\": {").getBytes("UTF-8"));
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.start(data, 0).port()));
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // MainActivity and SettingActivity each ask for the version and log the reply, so two such
        // log lines mean both replies arrived. The version text must then still be empty.
        AppTest.waitFor(() -> ShadowLog.getLogsForTag("xiangli").stream()
                .filter(log -> log.msg.startsWith("jsonObject===")).count() == 2);
        assertEquals("", ((TextView) setting.findViewById(R.id.textView_version)).getText().toString());
    }

    @Test
    public void pushSwitchFlipsAndStaysOffOnReturn() {
        MainActivity main = ServicerTest.main();
        Activity setting = settings(main);
        ImageView push = (ImageView) setting.findViewById(R.id.iv_setting_tuisong);
        push.performClick();
        // The read defaults to true, so a false result can only come from a stored value.
        assertFalse(PreferencesUtils.getBooleanPreference(setting, "isaleradyenter", true));
        assertEquals(R.drawable.tuisong_close, shadowOf(push.getDrawable()).getCreatedFromResId());

        Activity again = settings(main);
        // A second settings screen reads the stored false, so the switch stays off, and a tap
        // turns it back on.
        assertFalse(PreferencesUtils.getBooleanPreference(again, "isaleradyenter", true));
        ImageView pushAgain = (ImageView) again.findViewById(R.id.iv_setting_tuisong);
        pushAgain.performClick();
        assertTrue(PreferencesUtils.getBooleanPreference(again, "isaleradyenter", false));
        assertEquals(R.drawable.tuisong_open, shadowOf(pushAgain.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clearDataRemovesMaterialFolders() throws Exception {
        Activity setting = settings(ServicerTest.main());
        // Both folders sit under the app's directory on external storage, and each holds a file,
        // so clearing must remove non-empty trees.
        File app = new File(Environment.getExternalStorageDirectory(), MyApplication.mAppName);
        File slides = new File(app, "ppts/a/slide.ppt");
        File materials = new File(app, "meetingdata/data.doc");
        slides.getParentFile().mkdirs();
        materials.getParentFile().mkdirs();
        Files.write(slides.toPath(), new byte[]{1});
        Files.write(materials.toPath(), new byte[]{1});
        setting.findViewById(R.id.tv_setting_clear).performClick();
        assertEquals("数据清理完成", ShadowToast.getTextOfLatestToast());
        // The whole ppts folder, its nested a folder included, is gone, not just the files in it.
        assertFalse(new File(app, "ppts").exists());
        assertFalse(new File(app, "meetingdata").exists());
    }

    @Test
    public void loggedOutRowsOpenLogin() {
        Activity setting = AppTest.start(SettingActivity.class, null);
        // Without a login, both the favourites row and the username row start LoginActivity.
        setting.findViewById(R.id.tv_setting_mystore).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.tv_setting_username).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsUserAndClosesEveryScreen() {
        MainActivity main = ServicerTest.main();
        Activity setting = settings(main);
        ShadowAlertDialog.reset();
        setting.findViewById(R.id.tv_setting_quit).performClick();
        AlertDialog dialog = dialog();
        // The exit dialog's title carries the logged-in phone.
        assertEquals("是否退出:13800000001", shadowOf(dialog).getTitle().toString());
        confirm(dialog);
        // Each read's default is the opposite of the expected value, so only a value stored by log
        // out passes.
        assertFalse(PreferencesUtils.getBooleanPreference(setting, "islogin", true));
        assertEquals("", PreferencesUtils.getStringPreference(setting, "username", null));
        // Both the main screen and settings finish, and login is started in their place.
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstBackPressOnlyPrompts() {
        MainActivity main = ServicerTest.main();
        // A single back press only shows the prompt; the activity stays open with its tab bar.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.rg_main_bottom));
    }
}
