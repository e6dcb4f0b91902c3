/*
 * Tests ImageViewActivity opened from an Editor's Choice tile and from the Search page's
 * background picture: paging, hiding and showing the overlay, the info panel and its error toasts,
 * and sharing. Intents that the main screen starts are captured and replayed into a viewer built
 * with Robolectric. watch then advances the main looper in 100 ms steps while drawing the window,
 * so timed fades finish before visibility is checked. Pictures are read from the pager's page
 * fragments and awaited until their drawable arrives from the server.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.adapters.MainActivityFragmentAdapter;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageViewerTest extends AppTestCase {

    /** Lets the screen draw for a while, which runs the overlay's fades. */
    private static void watch(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // One bitmap is reused for all ten draws, which together cover one second of looper time.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(new Canvas(bitmap));
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the view's centre go through the view's own touch
        // handling, unlike performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static ImageView picture(ViewPager pager, int position) {
        // Asks the adapter for the page fragment at the position and reads its high-quality
        // ImageView.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.imagescontainer_imageview_high_quality);
    }

    private static Activity open(Intent intent) {
        Activity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        watch(viewer);
        return viewer;
    }

    /** Taps the Search page's background picture; the viewer opens with the intent it gives. */
    private static Intent tapBackgroundPicture() throws Exception {
        Activity main = startApp();
        View background = main.findViewById(R.id.background_main_RL);
        waitUntil("the background picture's image", () -> {
            // The click is retried on each poll until one starts an activity; peek leaves that
            // intent in place for the next line.
            background.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tileOpensTheViewerThereAndSwipesAndTapsWork() throws Exception {
        Activity main = startApp();
        ((ViewPager) main.findViewById(R.id.viewpager_main_VP)).setCurrentItem(MainActivityFragmentAdapter.FRAGMENT_POSITION_EDITORS_CHOICE);
        RecyclerView grid = main.findViewById(R.id.result_list_recyclerview);
        waitUntil("the Editor's Choice grid", () -> grid.getChildCount() > 2);
        // Tile 2 is clicked only to learn the next image's author; that intent is consumed here,
        // so tile 1's intent is the one opened below.
        grid.getChildAt(2).performClick();
        String nextAuthor = ((PixabaySearchResultRecord) shadowOf(main).getNextStartedActivity().getSerializableExtra("record")).getUserName();
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        String author = ((PixabaySearchResultRecord) open.getSerializableExtra("record")).getUserName();

        Activity viewer = open(open);
        ViewPager pager = viewer.findViewById(R.id.image_view_view_pager);
        View overlay = viewer.findViewById(R.id.top_imageview_LL);
        // Opening tile 1 puts the viewer on page 1, so the viewer pages over the same list as the
        // grid.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(overlay).contains(author));
        waitUntil("the picture", () -> picture(pager, 1).getDrawable() != null);

        pager.beginFakeDrag();
        // Dragging left by 60% of the width passes the halfway point, so the pager settles on page
        // 2.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        waitUntil("the next image", () -> pager.getCurrentItem() == 2 && picture(pager, 2).getDrawable() != null);
        assertTrue(texts(overlay).contains(nextAuthor));

        // The first tap hides the overlay and the second shows it again; watch lets each fade
        // finish before the visibility is read.
        tap(picture(pager, 2));
        watch(viewer);
        assertEquals(View.GONE, overlay.getVisibility());
        tap(picture(pager, 2));
        watch(viewer);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void backgroundPictureOpensItsImage() throws Exception {
        Intent open = tapBackgroundPicture();
        PixabaySearchResultRecord record = (PixabaySearchResultRecord) open.getSerializableExtra("record");
        Activity viewer = open(open);

        // The background picture's record must be the first id in background_images_ids.
        assertEquals(context().getResources().getIntArray(R.array.background_images_ids)[0], record.getID().intValue());
        assertTrue(texts(viewer.findViewById(R.id.top_imageview_LL)).contains(record.getUserName()));
        waitUntil("the picture", () -> picture(viewer.findViewById(R.id.image_view_view_pager), 0).getDrawable() != null);
    }

    @Test
    public void infoButtonShowsTheMetadataAndTheTags() throws Exception {
        Activity viewer = open(tapBackgroundPicture());
        button(viewer, "Info").performClick();
        View info = viewer.findViewById(R.id.infoInnerContainer_imageview_LL);
        waitUntil("the image info", () -> info.isShown());

        // The expected texts run camera, lens, exposure, size, date, two counts, the tags and the
        // Close button; the date is formatted at run time with the default time zone rather than
        // written out.
        assertEquals(Arrays.asList("Canon Canon EOS 80D", "EF-S 18-135mm f/3.5-5.6 IS USM", "35mm   ƒ/8   1/250s   ISO 100",
                "2400 x 1600", new SimpleDateFormat("dd.MM.yyyy").format(new Date(1546300800000L)), "8,120", "2,430",
                "lake", "mountain", "sky", "Close"), texts(info));
    }

    @Test
    public void infoShowsAServerFailureOrANonJsonAnswerAsAnError() throws Exception {
        Activity viewer = open(tapBackgroundPicture());
        // answerAll makes the server give every request this status and body, so the info request
        // fails with 500.
        sServer.answerAll(500, "{\"error\": \"Server failure\"}");
        button(viewer, "Info").performClick();
        waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error receiving http response: Response{protocol=http/1.1, code=500"));
        // A 200 answer with an HTML body yields a different toast from the 500 above.
        sServer.answerAll(200, "<html>Bad gateway</html>");
        button(viewer, "Info").performClick();
        waitUntil("the second error", () -> "HTTP body is not JSON".equals(ShadowToast.getTextOfLatestToast()));
        sServer.answerAll(0, null);
    }

    @Test
    public void shareSendsTheImagesPageLink() throws Exception {
        Activity viewer = open(tapBackgroundPicture());
        button(viewer, "Share").performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Share starts a chooser; the actual share intent sits in its EXTRA_INTENT, and that
        // intent's EXTRA_TEXT holds the link.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);

        try (InputStream page = new URL(link).openStream()) {
            // The linked page is fetched from the server, and its title lists the same tags that
            // the info panel shows.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>lake, mountain, sky</title>"));
        }
    }
}
