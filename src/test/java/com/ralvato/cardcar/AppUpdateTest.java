package com.ralvato.cardcar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.ralvato.cardcar.ui.main.activity.MainActivity;
import com.ralvato.cardcar.ui.main.bean.UpdateBean;
import com.ralvato.cardcar.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update offered by appVersion/query, its APK downloaded and checked, then installed. */
public class AppUpdateTest extends AppTestCase {
    private static final String APK = "http://download.service.example/apk/cardcar-1.1.0.apk";

    @Test
    public void optionalUpdateDownloadsCheckedApkAndInstallsOnceAllowed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's start makes the version query; the dialog only appears once that
        // background reply has been handled on the looper.
        AlertDialog dialog = awaitDialog();
        assertEquals("发现新版本 1.1.0", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).isCancelable());
        // The app stores "1" when it shows an offer; the second test relies on it being set back
        // to "0" on refusal.
        assertEquals("1", PreferenceUtils.getString("isNeedUpdateTips"));
        final Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        update.performClick();
        waitFor("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The positive button's text changes to the install label only after the download
                // has been written and checked, so the file is complete below.
                return "安装".equals(update.getText().toString());
            }
        });
        File apk = new File(main.getCacheDir(), "update/cardcar_2.apk");
        assertArrayEquals(server.file(APK), Files.readAllBytes(apk.toPath()));

        ShadowActivity screen = shadowOf(main);
        // The same code 101 is used for the permission request and, after a denial, for the
        // settings screen started for a result.
        assertEquals(101, screen.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, screen.getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
        // A started-for-result intent also lands in the plain started queue; assertSame removes it
        // there so it is not mistaken for the install intent.
        assertSame(settings.intent, screen.getNextStartedActivity());
        assertEquals(101, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.ralvato.cardcar", settings.intent.getDataString());
        // Allowing installs before the result arrives is what makes the app go on to the install
        // intent instead of asking again.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        screen.receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK in the cache folder is exposed through the fileprovider authority under its
        // "cache" root, with read access granted by the flag below.
        assertEquals("content://com.ralvato.cardcar.fileprovider/cache/update/cardcar_2.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void updateOfferedOnlyForHigherVersionAndCode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog offered = awaitDialog();
        offered.dismiss();
        // installed: 1.0.0, code 1
        String[][] refused = {{"1.1.0", "1", APK}, {"1.0.0", "2", APK}, {"1.1.0", "2", ""}};
        for (String[] v : refused) {
            // Set to "1" before every call, so the "0" read afterwards proves that showUpdate
            // itself recorded the refusal.
            PreferenceUtils.putString("isNeedUpdateTips", "1");
            main.showUpdate(bean(v[0], v[1], v[2], "0", "x"));
            // The latest dialog is still the dismissed one, so no new dialog was built.
            assertSame(offered, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("0", PreferenceUtils.getString("isNeedUpdateTips"));
        }
        main.showUpdate(bean("1.0.0.1", "2", APK, "1", "x"));
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("0", PreferenceUtils.getString("isNeedUpdateTips"));

        // a download whose MD5 does not match is dropped and offered again
        final Button retry = forced.getButton(DialogInterface.BUTTON_POSITIVE);
        retry.performClick();
        waitFor("the failed check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "重试".equals(retry.getText().toString());
            }
        });
        // The failed download is deleted rather than left for a later install.
        assertFalse(new File(main.getCacheDir(), "update/cardcar_2.apk").exists());
    }

    private static UpdateBean bean(String version, String code, String url, String forced, String md5) {
        UpdateBean bean = new UpdateBean();
        bean.versionNumber = version;
        bean.code = code;
        bean.downloadUrl = url;
        bean.forcedUpdate = forced;
        bean.md5 = md5;
        return bean;
    }

    /**
     * Returns the newest dialog from any source once one exists; a dialog shown before the update
     * dialog would be returned in its place.
     */
    private static AlertDialog awaitDialog() throws Exception {
        waitFor("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
