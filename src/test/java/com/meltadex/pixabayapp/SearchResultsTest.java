/*
 * Tests the results screen against expectations computed from the image data file. images filters
 * the file by tag and sorts it by popularity or date. tiles reads the grid's order back by tapping
 * each tile and taking the record from the started intent. Further tests cover browsing all images
 * with paging, starting with no extras, server errors followed by the automatic retry, and a
 * search with no matches. waitingRetries inspects the main looper's queue to check that reordering
 * schedules no extra retries.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.fragments.ImageListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SearchResultsTest extends AppTestCase {

    /** The images of the tiles on screen, in grid order, as tapping each one opens them. */
    private static List<Integer> tiles(Activity results, RecyclerView grid) {
        // A TreeMap keyed by adapter position puts the ids in grid order, whatever the order of
        // the child views.
        TreeMap<Integer, Integer> ids = new TreeMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            tile.performClick();
            // Each click starts the viewer with the record as a serializable extra.
            // getNextStartedActivity also takes that intent off the list, so each child reads its
            // own.
            PixabaySearchResultRecord record = (PixabaySearchResultRecord) shadowOf(results).getNextStartedActivity().getSerializableExtra("record");
            ids.put(grid.getChildAdapterPosition(tile), record.getID());
        }
        return new ArrayList<>(ids.values());
    }

    /** The public images of the data file whose tags hold the word, in the given order; safe search leaves out those marked not safe for work. */
    private static List<Integer> images(String tag, Comparator<JSONObject> order) throws Exception {
        JSONArray images = standInImages();
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            // The pattern matches the tag only as a whole comma-separated entry: for "city" it
            // matches "city, night" and "old, city" but not "cityscape". An empty tag keeps every
            // record that has neither key.
            if (!image.has("status") && !image.has("nsfw") && (tag.isEmpty() || image.getString("tags").matches("(.*, )?" + tag + "(, .*)?"))) {
                found.add(image);
            }
        }
        found.sort(order);
        List<Integer> ids = new ArrayList<>();
        for (JSONObject image : found) {
            ids.add(image.getInt("id"));
        }
        return ids;
    }

    /**
     * Negating the sum sorts in descending order: 10 likes plus 5 downloads (15) comes before a
     * sum of 12. optInt gives 0 for a missing key.
     */
    private static final Comparator<JSONObject> POPULAR = Comparator.comparingInt(image -> -(image.optInt("likes") + image.optInt("downloads")));
    /**
     * Negating the date sorts the newest images first.
     */
    private static final Comparator<JSONObject> LATEST = Comparator.comparingLong(image -> -image.optLong("date"));

    @Test
    public void keywordSearchShowsTheMatchingImagesAndLatestReordersThem() throws Exception {
        List<Integer> popular = images("city", POPULAR);
        List<Integer> latest = images("city", LATEST);

        Activity results = searchFromMainScreen("city");
        RecyclerView grid = results.findViewById(R.id.result_list_recyclerview);
        // tiles is computed again on each check, because the grid fills asynchronously.
        waitUntil("the results", () -> tiles(results, grid).size() == popular.size());
        // The wait also covers the first picture, so the grid has finished loading before its
        // order is checked.
        waitUntil("the pictures", () -> ((ImageView) grid.getChildAt(0)).getDrawable() != null);

        assertEquals(popular, tiles(results, grid));
        assertEquals(popular.size() + " images", ((TextView) results.findViewById(R.id.imagescount_textview)).getText().toString());
        int retries = waitingRetries();
        results.findViewById(R.id.latest_button).performClick();
        waitUntil("the latest images first", () -> tiles(results, grid).equals(latest));
        // Switching to Latest must not leave more retry runs queued than before.
        assertEquals(retries, waitingRetries());
    }

    /** The lists' retry runs waiting on the main looper: one for each shown list. */
    private static int waitingRetries() throws Exception {
        // Reflection reads MessageQueue's private head and each message's link, because the queue
        // offers no way to list pending messages.
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int retries = 0;
        // The queue's own lock guards its list while the list is walked.
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                // A retry is a runnable whose class is nested in ImageListFragment, such as an
                // anonymous or inner class.
                if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == ImageListFragment.class) {
                    retries++;
                }
            }
        }
        return retries;
    }

    @Test
    public void browseAllImagesFromTheMenuLoadsTheNextPageOnScroll() throws Exception {
        // With an empty tag, every record that has neither key counts, in popular order.
        List<Integer> all = images("", POPULAR);

        Activity results = searchFromMainScreen("city");
        results.findViewById(R.id.menu_search_ibtn).performClick();
        // The first menu button opens the list of all images.
        results.findViewById(R.id.menubutton1_search_btn).performClick();
        // The new list is stacked over the first one.
        ViewGroup container = results.findViewById(R.id.container_search_results_fragment);
        waitUntil("the list of all images", () -> container.getChildCount() == 2);
        RecyclerView grid = container.getChildAt(1).findViewById(R.id.result_list_recyclerview);
        TextView count = container.getChildAt(1).findViewById(R.id.imagescount_textview);
        waitUntil("the count", () -> count.getText().toString().equals(all.size() + " images"));

        // Scrolling far down reaches the end of the first page, which makes the list request the
        // next page.
        grid.scrollBy(0, 100000);
        // The adapter holds every image once both pages have loaded.
        waitUntil("the second page", () -> grid.getAdapter().getItemCount() == all.size());
        waitUntil("the last tile", () -> {
            // The grid is scrolled again on every check because tiles sees only the children on
            // screen.
            grid.scrollBy(0, 100000);
            return tiles(results, grid).contains(all.get(all.size() - 1));
        });
    }

    @Test
    public void startedWithoutExtrasItBrowsesAllImages() throws Exception {
        Activity results = Robolectric.buildActivity(SearchResultsActivity.class).setup().get();
        // With no search term, the header reads "All images".
        assertEquals("All images", ((TextView) results.findViewById(R.id.back_search_ET)).getText().toString());
    }

    @Test
    public void serverFailureOrNonJsonAnswerIsShownAndTheRetryLoadsTheResults() throws Exception {
        int count = images("city", POPULAR).size();
        sServer.answerAll(500, "{\"error\": \"Server failure\"}");
        Activity results = searchFromMainScreen("city");
        // Only the prefix is compared, because the rest is the HTTP client's description of the
        // response.
        waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error receiving http response: Response{protocol=http/1.1, code=500"));
        sServer.answerAll(200, "<html>Bad gateway</html>");
        // This error comes from the next try, which runs without any user action.
        waitUntil("the next try's error", () -> "HTTP body is not JSON".equals(ShadowToast.getTextOfLatestToast()));
        // Restoring normal answers lets the following retry load the results.
        sServer.answerAll(0, null);

        RecyclerView grid = results.findViewById(R.id.result_list_recyclerview);
        waitUntil("the results", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
    }

    @Test
    public void searchWithoutMatchesSaysSo() throws Exception {
        Activity results = searchFromMainScreen("zebra");
        waitUntil("the answer", () -> results.findViewById(R.id.noimages_TV).isShown());

        assertEquals("0 images", ((TextView) results.findViewById(R.id.imagescount_textview)).getText().toString());
        // The progress bar is hidden once the empty answer arrives.
        assertFalse(results.findViewById(R.id.loading_progressBar).isShown());
    }
}
