/*
 * Drives the upload flow against the test server and checks each outcome on the server through
 * PixabayPendingImagesRequest. Before each test the server is restarted and the device is given
 * mounted storage, a camera and an in-memory media store. This lets the counts asserted by the
 * tests (one pending image at the start, two after an upload) hold whatever ran before. Pictures
 * are written as JPEGs into DCIM/Camera and registered in that media store, so the gallery tab
 * lists them. openUploadScreen has to run before the gallery and editor helpers, because it signs
 * in and grants the storage permission the gallery needs. Crop gestures are sent as MotionEvents
 * at points computed from where the frame shows the picture.
 */
package com.meltadex.pixabayapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meltadex.pixabayapp.activities.EditImageActivity;
import com.meltadex.pixabayapp.activities.FilterActivity;
import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.activities.UploadImagesActivity;
import com.meltadex.pixabayapp.api.PixabayPendingImagesRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.util.SettingsManager;
import com.meltadex.pixabayapp.view.FrameSelector;
import com.meltadex.standin.ImageServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upload screen, reached from the results screen's menu: gallery and camera pictures through
 * the editor (tags, suggested tags, rotate/flip/crop) to the server's pending list; the Pending and
 * Locked tabs; deleting an own pending image from the viewer.
 */
public class UploadTest extends AppTestCase {

    /** The device's media store as the gallery queries it: the pictures put in, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Paths are kept in insertion order, and query walks them backwards so the newest comes
         * first. A fresh provider is registered before each test, so the list starts empty.
         */
        private final List<String> mPaths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // DATA, the file path, is the only column; projection, selection and sort order are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (int i = mPaths.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{mPaths.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mPaths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The returned id is the path's 1-based position: the first insert yields the given
            // uri with /1 appended.
            return ContentUris.withAppendedId(uri, mPaths.size());
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG, which matches the only kind of file the tests
            // write.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Each test starts with the stand-in's data as the file gives it, on a device with storage and a camera. */
    @Before
    public void freshServerAndDevice() {
        // Restarting drops uploads and deletions made by earlier tests, which the counts asserted
        // by pending() depend on.
        sServer.stop();
        sServer = ImageServer.start();
        SettingsManager.get().setServerAddress(sServer.address());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public directory is set to the storage root, so DCIM resolves under it and
        // cameraFolder points at a writable place.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // With the camera feature reported, the camera entry of the upload screen can start a
        // capture.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Queries and inserts on media store uris go to a new MediaStoreProvider for this test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static File cameraFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs returns false when the folder already exists, and that result is ignored. What
        // matters is that the folder exists before a file is written into it.
        folder.mkdirs();
        return folder;
    }

    /** A 360x300 JPEG: white, with a red top-left quarter when marked. */
    private static void writePicture(OutputStream out, boolean marked) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(360, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The red block covers x 0 to 179 and y 0 to 149, which is exactly the top-left quarter of
        // 360x300. With marked false the loop never runs.
        for (int x = 0; marked && x < 180; x++) {
            for (int y = 0; y < 150; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        // Quality 95 keeps colours close, but JPEG still shifts them a little, so pixel checks use
        // ranges. The stream is closed here, so callers must not reuse it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** A picture taken earlier with the camera, known to the media store. */
    private static void cameraPicture(boolean marked) throws Exception {
        // The file name is fixed, so each test writes at most one camera picture, which
        // openGalleryPicture expects.
        File picture = new File(cameraFolder(), "IMG_1.jpg");
        writePicture(new FileOutputStream(picture), marked);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
        // This insert reaches the provider registered in freshServerAndDevice, which is what makes
        // the picture visible to the gallery.
        context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Signs anna in, opens the upload entry of the results screen's menu and grants storage. */
    private static UploadImagesActivity openUploadScreen() throws Exception {
        signIn("anna", "sunrise-17");
        // The results screen is built directly with the search term extra, skipping the main
        // screen.
        Intent search = new Intent(context(), SearchResultsActivity.class).putExtra(SearchResultsActivity.EXTRA_SEARCH_TERM, "lake");
        Activity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        results.findViewById(R.id.menu_search_ibtn).performClick();
        // The menu's third entry starts the upload screen. That started intent is then used to
        // build it.
        results.findViewById(R.id.menubutton3_search_btn).performClick();
        ActivityController<UploadImagesActivity> upload =
                Robolectric.buildActivity(UploadImagesActivity.class, shadowOf(results).getNextStartedActivity()).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(upload.get()).getLastRequestedPermission();
        // The storage permission must be the first one the screen asks for.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Pausing before the grant and resuming after it mirror the system permission dialog
        // covering the screen. The grant must be recorded before onRequestPermissionsResult so
        // that later permission checks agree with the result delivered.
        upload.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        upload.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        UploadImagesActivity screen = upload.resume().get();
        waitUntil("the gallery tab", () -> list(screen, R.id.recycler_view) != null);
        return screen;
    }

    /**
     * This is a plain typed lookup; it gives null while the list is not in the layout yet, hence
     * the null checks in the waits.
     */
    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Taps the one picture of the gallery tab and opens the editor it starts. */
    private static EditImageActivity openGalleryPicture(UploadImagesActivity upload) throws Exception {
        // Exactly one gallery tile is required, so a test that calls this must have added a single
        // picture.
        waitUntil("the gallery", () -> list(upload, R.id.recycler_view) != null && list(upload, R.id.recycler_view).getChildCount() == 1);
        list(upload, R.id.recycler_view).getChildAt(0).performClick();
        return open(EditImageActivity.class, upload);
    }

    /** Types the tags, presses upload and returns the dialog that answers. */
    private static AlertDialog upload(EditImageActivity editor, String tags) throws Exception {
        // Dialogs are compared by identity, so the wait only ends when a new dialog appears.
        // before is null if no dialog has been shown yet.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) editor.findViewById(R.id.edittext)).setText(tags);
        editor.findViewById(R.id.button_upload).performClick();
        waitUntil("the answer to the upload", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as dismissing the dialog or
        // finishing the screen, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's list of anna's pending images, through the app's request. */
    private static PixabaySearchResult pending() throws Exception {
        AtomicReference<PixabaySearchResult> result = new AtomicReference<>();
        // Only the response is stored; the error argument is ignored.
        new PixabayPendingImagesRequest().perform((response, error) -> result.set(response));
        waitUntil("the pending images", () -> result.get() != null);
        return result.get();
    }

    /** The newest pending image: the uploaded one. */
    private static PixabaySearchResultRecord uploaded() throws Exception {
        PixabaySearchResult pending = pending();
        // Two pending images are expected: the one the server starts with and the upload. Index 0
        // is taken as the newest.
        assertEquals(2, pending.getTotalNumberOfMatches());
        return pending.getRecordAt(0);
    }

    /** Waits for the one image of the shown tab's list and opens the viewer it starts. */
    private static Intent openListedImage(UploadImagesActivity upload) throws Exception {
        waitUntil("the tab's image", () -> list(upload, R.id.result_list_recyclerview) != null
                && list(upload, R.id.result_list_recyclerview).getChildCount() == 1);
        // The viewer intent is returned without starting the viewer, so the caller decides whether
        // to build it.
        list(upload, R.id.result_list_recyclerview).getChildAt(0).performClick();
        return shadowOf(upload).getNextStartedActivity();
    }

    @Test
    public void galleryPictureUploadsWithItsTagsIntoPendingAndUsedLastBringsThemBack() throws Exception {
        cameraPicture(false);
        UploadImagesActivity upload = openUploadScreen();
        EditImageActivity editor = openGalleryPicture(upload);

        AlertDialog answer = upload(editor, "garden, bench, summer");
        // The answer dialog must carry the success text.
        assertEquals(context().getString(R.string.t_upload_success), shadowOf(answer).getMessage().toString());
        // The neutral button closes the answer.
        press(answer, AlertDialog.BUTTON_NEUTRAL);
        // The editor's result is handed to the upload screen by hand, as the system would on
        // return. The test expects that to show the Pending tab with two images.
        shadowOf(upload).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitUntil("the Pending tab with the upload", () -> list(upload, R.id.result_list_recyclerview) != null
                && list(upload, R.id.result_list_recyclerview).getChildCount() == 2);
        PixabaySearchResultRecord record = uploaded();
        assertEquals("garden, bench, summer", record.getTags());
        // No edit was made, so the uploaded width is still the picture's 360.
        assertEquals(360, (int) record.getImageWidth());

        // The gallery tab is opened again for a second editor.
        upload.findViewById(R.id.gallery_layout).performClick();
        EditImageActivity next = openGalleryPicture(upload);
        // Used last must bring back the exact tags of the previous upload.
        next.findViewById(R.id.button_used_last).performClick();
        assertEquals("garden, bench, summer", ((EditText) next.findViewById(R.id.edittext)).getText().toString());
    }

    @Test
    public void fewerThanThreeTagsAreRefusedAndNothingIsSent() throws Exception {
        cameraPicture(false);
        EditImageActivity editor = openGalleryPicture(openUploadScreen());

        // "one" is one of the words the screen drops.
        AlertDialog answer = upload(editor, "garden, bench, one");

        // The refusal comes in the answer dialog.
        assertEquals(context().getString(R.string.t_toast_Min_3), shadowOf(answer).getMessage().toString());
        // The field is rewritten without the dropped word, leaving two tags.
        assertEquals("garden, bench", ((EditText) editor.findViewById(R.id.edittext)).getText().toString());
        // Only the server's own pending image is left, so nothing was uploaded.
        assertEquals(1, pending().getTotalNumberOfMatches());
    }

    @Test
    public void cameraPictureGoesThroughTheEditorIntoPending() throws Exception {
        UploadImagesActivity upload = openUploadScreen();
        upload.findViewById(R.id.camera_layout).performClick();
        Intent camera = shadowOf(upload).getNextStartedActivity();
        // The camera is asked to capture into an output uri from the app's provider authority. The
        // test writes the picture to that uri itself.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.meltadex.pixabayapp.provider", output.getAuthority());

        // The camera app writes the picture it takes to the address it was given.
        cameraFolder();
        writePicture(context().getContentResolver().openOutputStream(output), false);
        // The app's process ended while the camera was in front: the result comes to a new screen.
        Bundle state = new Bundle();
        // The saved state is taken from the old screen and a new UploadImagesActivity is built
        // from it. The result can only lead to the editor if what the capture needs survived in
        // that state.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(upload, state);
        UploadImagesActivity again = Robolectric.buildActivity(UploadImagesActivity.class, upload.getIntent()).setup(state).get();
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        // The new screen must answer the capture by starting the editor, which is built from that
        // intent.
        Intent edit = shadowOf(again).getNextStartedActivity();
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        AlertDialog answer = upload(editor, "snow, hill, winter");

        assertEquals(context().getString(R.string.t_upload_success), shadowOf(answer).getMessage().toString());
        PixabaySearchResultRecord record = uploaded();
        assertEquals("snow, hill, winter", record.getTags());
        // The camera picture is 360 wide, like the gallery ones.
        assertEquals(360, (int) record.getImageWidth());
    }

    @Test
    public void pendingAndLockedTabsListAnnasImagesAndTheBadgesCountThem() throws Exception {
        UploadImagesActivity upload = openUploadScreen();
        TextView pendingBadge = upload.findViewById(R.id.pending_badge);
        TextView lockedBadge = upload.findViewById(R.id.locked_badge);
        // The badges are filled after the screen has loaded, so the test waits until both are
        // visible.
        waitUntil("the badges", () -> pendingBadge.isShown() && lockedBadge.isShown());
        // Each badge is expected to count one image. The text is trimmed so spacing in the badge
        // does not matter.
        assertEquals("1", pendingBadge.getText().toString().trim());
        assertEquals("1", lockedBadge.getText().toString().trim());

        // Each tab must list a single image; its tile's intent carries the record whose id is
        // checked.
        upload.findViewById(R.id.pending_layout).performClick();
        Intent pendingImage = openListedImage(upload);
        upload.findViewById(R.id.locked_layout).performClick();
        Intent lockedImage = openListedImage(upload);

        // The test expects pending id 1038 and locked id 1039.
        assertEquals(1038, (int) ((PixabaySearchResultRecord) pendingImage.getSerializableExtra("record")).getID());
        assertEquals(1039, (int) ((PixabaySearchResultRecord) lockedImage.getSerializableExtra("record")).getID());
    }

    @Test
    public void suggestAddsTheTagsTheTaggingServiceFindsAboveNinetyPercent() throws Exception {
        cameraPicture(false);
        EditImageActivity editor = openGalleryPicture(openUploadScreen());
        EditText tags = editor.findViewById(R.id.edittext);
        // The typed tag must stay first, with the suggestions appended after it.
        tags.setText("garden");

        editor.findViewById(R.id.button_suggest).performClick();
        // The wait ends as soon as the field differs from what was typed.
        waitUntil("the suggested tags", () -> !tags.getText().toString().equals("garden"));

        // The service also finds "landscape" for 360x300, at 0.89.
        assertEquals("garden, white, bright", tags.getText().toString());
    }

    @Test
    public void rotatedFlippedAndCroppedPictureIsSavedAndUploaded() throws Exception {
        // This picture is marked, so the red quarter can be followed through the edits.
        cameraPicture(true);
        EditImageActivity editor = openGalleryPicture(openUploadScreen());
        editor.findViewById(R.id.edit_ibtn).performClick();
        // The edit button starts the FilterActivity; its intent is kept so its result can be
        // returned to the editor.
        Intent filterIntent = shadowOf(editor).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();

        filter.findViewById(R.id.rotate_layout).performClick();
        filter.findViewById(R.id.horiz_flip_layout).performClick();
        filter.findViewById(R.id.relation_layout).performClick();
        // Idling lets work posted by the taps run before the frame's size is used to place the
        // drag.
        shadowOf(Looper.getMainLooper()).idle();
        // After the rotation the shown picture is 300 wide and 360 high, so the sizes are passed
        // swapped. Dragging the bottom-right corner to the middle keeps the top-left quarter,
        // 150x180.
        dragBottomRightCornerToTheMiddle(filter.findViewById(R.id.transformation_frameSelector), 300, 360, MotionEvent.ACTION_UP);
        filter.findViewById(R.id.button_ok).performClick();
        filter.findViewById(R.id.back_ibtn).performClick();
        // The positive button of the dialog shown on back is pressed to finish the edit.
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        // Turned right and mirrored, the red quarter is at the top left, which the crop keeps.
        String saved = shadowOf(filter).getResultIntent().getStringExtra("resultImagePath");
        Bitmap edited = BitmapFactory.decodeFile(saved);
        // Half of 300x360 is 150x180; one pixel of slack allows for rounding.
        assertEquals(150, edited.getWidth(), 1);
        assertEquals(180, edited.getHeight(), 1);
        // (75, 90) is the middle of the kept image. It must be strongly red with little green, and
        // the ranges allow for JPEG shifts.
        assertTrue(Color.red(edited.getPixel(75, 90)) > 200 && Color.green(edited.getPixel(75, 90)) < 60);

        // The filter's result reaches the editor by hand, so the upload below sends the edited
        // file.
        shadowOf(editor).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        upload(editor, "red, white, square");
        // The uploaded width must be the edited 150, not the original 360.
        assertEquals(edited.getWidth(), (int) uploaded().getImageWidth());
    }

    @Test
    public void aCancelledCropDragIsEndedSoTheNextDragStartsAfresh() throws Exception {
        cameraPicture(false);
        EditImageActivity editor = openGalleryPicture(openUploadScreen());
        editor.findViewById(R.id.edit_ibtn).performClick();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // The same taps and idle as in the previous test prepare the crop frame before any drag.
        filter.findViewById(R.id.relation_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FrameSelector frame = filter.findViewById(R.id.transformation_frameSelector);

        // A parent takes the first drag over, so it ends with a cancel; then the top left corner moves in.
        dragBottomRightCornerToTheMiddle(frame, 360, 300, MotionEvent.ACTION_CANCEL);
        RectF picture = shownPicture(frame, 360, 300);
        // The second drag starts 2 px inside the top-left corner and moves it 38 px in each
        // direction.
        drag(frame, picture.left + 2, picture.top + 2, picture.left + 40, picture.top + 40, MotionEvent.ACTION_UP);

        Rect crop = frame.getSelectedFrameInBitmap();
        // The cancelled drag's moves are still expected to hold the bottom-right corner at the
        // middle, 180x150 in picture pixels, within 2 px. A left and top above zero show that the
        // second drag moved the other corner.
        assertEquals(180, crop.right, 2);
        assertEquals(150, crop.bottom, 2);
        assertTrue(crop.left > 0 && crop.top > 0);
    }

    /** Where the crop frame shows the picture: scaled to fit, in the middle. */
    private static RectF shownPicture(View frame, int pictureWidth, int pictureHeight) {
        // The picture is scaled by the smaller ratio so it fits both ways, then centred. For a
        // 720x900 frame and a 360x300 picture, the scale is min(2, 3) = 2, giving 720x600 with top
        // (900 - 600) / 2 = 150, so the rectangle is 0, 150, 720, 750.
        float scale = Math.min((float) frame.getWidth() / pictureWidth, (float) frame.getHeight() / pictureHeight);
        float left = (frame.getWidth() - pictureWidth * scale) / 2, top = (frame.getHeight() - pictureHeight * scale) / 2;
        return new RectF(left, top, left + pictureWidth * scale, top + pictureHeight * scale);
    }

    /** Drags the crop frame's bottom right corner to the middle of the shown picture; the gesture ends with the given action. */
    private static void dragBottomRightCornerToTheMiddle(View frame, int pictureWidth, int pictureHeight, int end) {
        RectF picture = shownPicture(frame, pictureWidth, pictureHeight);
        // The drag starts 2 px inside the corner so the touch lands on the picture. The frame's
        // middle is also the picture's middle, because the picture is centred.
        drag(frame, picture.right - 2, picture.bottom - 2, frame.getWidth() / 2f, frame.getHeight() / 2f, end);
    }

    private static void drag(View frame, float fromX, float fromY, float toX, float toY, int end) {
        long down = SystemClock.uptimeMillis();
        // All events share the down time, so they form one gesture. Each is created with metastate
        // 0.
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten moves are spread evenly, 20 ms apart. For example, from x 100 to x 200, step 3 is at
        // x 130.
        for (int step = 1; step <= 10; step++) {
            float x = fromX + (toX - fromX) * step / 10, y = fromY + (toY - fromY) * step / 10;
            frame.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The ending event (up or cancel) comes 20 ms after the last move, at the target point.
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, end, toX, toY, 0));
    }

    @Test
    public void deletingAnOwnPendingImageFromTheViewerRemovesItFromTheServer() throws Exception {
        UploadImagesActivity upload = openUploadScreen();
        upload.findViewById(R.id.pending_layout).performClick();
        // The viewer is built from the intent of the Pending tab's tile.
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, openListedImage(upload)).setup().get();
        View delete = viewer.findViewById(R.id.delete_imageview_ibtn);
        // The test waits until the delete button is shown for this image before tapping it.
        waitUntil("the delete button", delete::isShown);

        delete.performClick();
        // Confirming the dialog must close the viewer.
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil("the viewer to close", viewer::isFinishing);

        // After deletion the server's pending list must be empty.
        assertEquals(0, pending().getTotalNumberOfMatches());
    }
}
