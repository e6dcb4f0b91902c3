/*
 * Tests image downloads from two entry points. One is the viewer's download panel, reached by
 * searching the main screen and opening the first result. The other is DownloadActivity, started
 * directly with a record fetched by PixabaySearchRequest. Saved files are checked by decoding
 * them, the wallpaper through the shadow WallpaperManager, and completion by waiting for the app's
 * toasts. Two scenarios run against both entry points: a download cancelled before its background
 * task runs must release the wake lock, and storage allowed from the settings screen must lead to
 * a single download.
 */
package com.meltadex.pixabayapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.DownloadActivity;
import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.activities.LoginActivity;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestCase {

    @Before
    public void allowStorage() {
        // Each test starts with storage permission granted and external storage mounted, so
        // downloads can write; allowInTheSettings revokes the permission for its own flow.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Searches the main screen for the term and opens the first result in the viewer. */
    private static ActivityController<ImageViewActivity> viewer(String term) throws Exception {
        Activity results = searchFromMainScreen(term);
        RecyclerView grid = results.findViewById(R.id.result_list_recyclerview);
        waitUntil("the results", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        // The controller is returned rather than the activity, so callers can drive the viewer's
        // lifecycle.
        return Robolectric.buildActivity(ImageViewActivity.class, shadowOf(results).getNextStartedActivity()).setup();
    }

    /** DownloadActivity for image 1001 with the M size chosen. */
    private static ActivityController<DownloadActivity> downloadScreen() throws Exception {
        AtomicReference<PixabaySearchResult> found = new AtomicReference<>();
        // The callback arrives after a network round trip, so the result is read only after
        // waitUntil sees it set.
        new PixabaySearchRequest(1001).perform((result, error) -> found.set(result));
        waitUntil("the image", () -> found.get() != null);
        Intent intent = new Intent(context(), DownloadActivity.class).putExtra(DownloadActivity.EXTRA_RECORD, found.get().getRecordAt(0));
        ActivityController<DownloadActivity> download = Robolectric.buildActivity(DownloadActivity.class, intent).setup();
        // Selecting M before returning means a download from this screen saves the 1280-wide size.
        download.get().findViewById(R.id.mRadioButton).performClick();
        return download;
    }

    /** The download is started and its progress dialog cancelled before its thread gets a turn; the wake lock must go. */
    private static void startAndCancel(Runnable download) throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Routing AsyncTask's executor into a list keeps the download task queued without running
        // it, so the cancel below always comes first.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        download.run();
        ShadowDialog.getLatestDialog().cancel();
        waitForToast("Download canceled");
        // The held tasks run only after the cancel, then a null executor restores normal execution
        // for the rest of the test.
        held.forEach(Runnable::run);
        ShadowPausedAsyncTask.overrideExecutor(null);
        waitUntil("the wake lock's release", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Storage denied, the second download asks to open the settings; the user allows storage
     * there and comes back, and later the screen resumes once more: one download, not three.
     */
    private static void allowInTheSettings(ActivityController<? extends Activity> screen, Runnable download) throws Exception {
        // With storage denied, the first tap is refused and the second offers to open the
        // settings.
        shadowOf((Application) context()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.run();
        download.run();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the settings start that the button posts reach the shadow activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen.get()).getNextStartedActivity();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The toast count is taken here, so only toasts from the return trip are counted.
        int toasts = ShadowToast.shownToastCount();
        screen.pause().stop();
        // The settings screen gives back no result, so RESULT_CANCELED is delivered between stop
        // and restart, as Android does.
        shadowOf(screen.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        screen.restart().resume();
        waitUntil("the download", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        // A further pause and resume must not start another download; the toast count below proves
        // that only one ran.
        screen.pause().resume();
        waitUntil("a later resume", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    private static void waitForToast(String text) throws InterruptedException {
        // The expected text is on the left because the latest toast's text may be null before any
        // toast appears.
        waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Bitmap wallpaper() {
        // FLAG_SYSTEM reads the home-screen bitmap that the app set.
        return shadowOf(WallpaperManager.getInstance(context())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void downloadPanelSavesTheChosenSizeAndSetsTheWallpaper() throws Exception {
        Activity viewer = viewer("lake").get();
        View panel = viewer.findViewById(R.id.downloadContainer_imageview_RL);
        waitUntil("the overlay", () -> button(viewer, "Download") != null);
        button(viewer, "Download").performClick();

        // Idling lets the panel fill its options before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(panel).containsAll(Arrays.asList("PNG 640 x 427", "PNG 1920 x 1280", "PNG 2400 x 1600", "Use as wallpaper")));
        viewer.findViewById(R.id.downloadOption1_action_btn).performClick();
        // The panel saves to the public Downloads directory as id_size.png; DownloadActivity uses
        // a different folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "1001_S.png");
        waitForToast("Image saved to " + saved.getAbsolutePath());
        // The decoded width of 640 confirms that the S option saved the small size.
        assertEquals(640, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        button(viewer, "Download").performClick();
        viewer.findViewById(R.id.downloadOptionBg_action_btn).performClick();
        waitForToast("Wallpaper set");
        // The wallpaper is 1920 wide, the middle of the three listed sizes.
        assertEquals(1920, wallpaper().getWidth());
        assertFalse(panel.isShown());
        // The manifest must request the three permissions that the wake lock, wallpaper and
        // storage flows use.
        assertTrue(Arrays.asList(context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WAKE_LOCK, Manifest.permission.SET_WALLPAPER, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }

    @Test
    public void vectorFileNeedsLoginAndIsSavedAsVector() throws Exception {
        Activity viewer = viewer("leaf").get();
        waitUntil("the overlay", () -> button(viewer, "Download") != null);
        button(viewer, "Download").performClick();
        assertEquals("Vector graphic (SVG)", ((TextView) viewer.findViewById(R.id.downloadOption4_text_tv)).getText().toString());

        // Before any sign-in the vector option starts LoginActivity instead of downloading.
        viewer.findViewById(R.id.downloadOption4_action_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        // signIn uses the login request directly, so the LoginActivity started above is never
        // shown.
        signIn("anna", "sunrise-17");

        viewer.findViewById(R.id.downloadOption4_action_btn).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "1008_V.svg");
        waitForToast("Image saved to " + saved.getAbsolutePath());
        // The saved file is read as text and must contain an SVG element.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("<svg"));
    }

    @Test
    public void downloadActivityStartedWithItsExtrasDownloadsAndSetsTheWallpaper() throws Exception {
        AtomicReference<PixabaySearchResult> found = new AtomicReference<>();
        new PixabaySearchRequest(1001).perform((result, error) -> found.set(result));
        waitUntil("the image", () -> found.get() != null);
        Intent intent = new Intent(context(), DownloadActivity.class).putExtra(DownloadActivity.EXTRA_RECORD, found.get().getRecordAt(0));
        // A non-null resolution shows that DownloadActivity is declared in the manifest, so it can
        // be started by intent with this extra.
        assertNotNull(context().getPackageManager().resolveActivity(intent, 0));
        Activity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();

        assertEquals("PNG 640 x 427", ((TextView) download.findViewById(R.id.sRadioButton)).getText().toString());
        download.findViewById(R.id.mRadioButton).performClick();
        button(download, "Download").performClick();
        // This screen saves under pixabayImages in the external storage root, unlike the viewer
        // panel's Downloads path.
        File saved = new File(Environment.getExternalStorageDirectory(), "pixabayImages/1001_M.png");
        waitForToast("Image saved to " + saved.getAbsolutePath());
        // 1280 matches the M size chosen two lines above.
        assertEquals(1280, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        button(download, "Use as wallpaper").performClick();
        waitForToast("Wallpaper set");
        // The wallpaper is 1920 wide here too, although M was chosen for the download.
        assertEquals(1920, wallpaper().getWidth());
    }

    @Test
    public void cancellingADownloadReleasesTheWakeLock() throws Exception {
        Activity download = downloadScreen().get();
        // The same cancellation is run first from DownloadActivity, then from the viewer's panel.
        startAndCancel(() -> button(download, "Download").performClick());

        Activity viewer = viewer("lake").get();
        waitUntil("the overlay", () -> button(viewer, "Download") != null);
        button(viewer, "Download").performClick();
        startAndCancel(() -> viewer.findViewById(R.id.downloadOption1_action_btn).performClick());
    }

    @Test
    public void storageAllowedInTheSettingsDownloadsOnce() throws Exception {
        ActivityController<DownloadActivity> download = downloadScreen();
        // The settings flow is checked on DownloadActivity first, then on the viewer's panel.
        allowInTheSettings(download, () -> button(download.get(), "Download").performClick());

        ActivityController<ImageViewActivity> viewer = viewer("lake");
        waitUntil("the overlay", () -> button(viewer.get(), "Download") != null);
        button(viewer.get(), "Download").performClick();
        allowInTheSettings(viewer, () -> viewer.get().findViewById(R.id.downloadOption1_action_btn).performClick());
    }
}
