/*
 * Tests PixabaySearchRequest and PixabaySearchResult without the screens. perform turns the
 * callback-based request into a blocking call for the filter test. The other tests check three
 * things: updates must not block while listener calls are still posted, the image type filter must
 * narrow an unfiltered search, and the dummy list must give each position its matching picture.
 */
package com.meltadex.pixabayapp;

import android.os.Looper;

import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.api.SearchAPIConstants;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchRequestTest extends AppTestCase {

    private static PixabaySearchResult perform(PixabaySearchRequest request) throws Exception {
        AtomicReference<PixabaySearchResult> result = new AtomicReference<>();
        // The callback's error is ignored. Only a non-null result ends the wait, so a failed
        // search would never satisfy it.
        request.perform((response, error) -> result.set(response));
        waitUntil("the search result", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void anUpdateWhileTheListenersAreStillPostedDoesNotBlock() throws Exception {
        PixabaySearchResult result = PixabaySearchResult.createDummyResult();
        AtomicInteger changes = new AtomicInteger();
        result.addResultListener(index -> changes.incrementAndGet());
        // A blocked main thread is interrupted after five seconds, which ends the wait.
        ScheduledFuture<?> interrupt = Executors.newSingleThreadScheduledExecutor().schedule(Thread.currentThread()::interrupt, 5, TimeUnit.SECONDS);
        for (int id = 1; id <= 2; id++) {
            // Each update adds a record holding only an id field, here 1 and then 2.
            result.updateRecordAt(null, new PixabaySearchResultRecord(new JSONObject("{\"id\": " + id + "}")));
            result.updateRecordData();
        }
        assertTrue("the second update blocked", interrupt.cancel(false));
        // Running the main looper delivers the posted listener calls, one per update, so changes
        // reaches 2.
        shadowOf(Looper.getMainLooper()).idle();

        // After the two updates, the dummy result reports 3 matches.
        assertEquals(3, result.getNumberOfMatchesInCurrentResult());
        assertEquals(2, changes.get());
    }

    @Test
    public void imageTypeFilterNarrowsTheResults() throws Exception {
        PixabaySearchResult all = perform(new PixabaySearchRequest());
        for (SearchAPIConstants.ImageType type : new SearchAPIConstants.ImageType[]{SearchAPIConstants.ImageType.VECTOR, SearchAPIConstants.ImageType.ILLUSTRATION}) {
            PixabaySearchRequest request = new PixabaySearchRequest();
            request.setImageType(type);
            PixabaySearchResult result = perform(request);

            assertTrue(result.getTotalNumberOfMatches() > 0);
            // Each filtered search must find some images, but fewer than the unfiltered search,
            // and every record must carry the requested type.
            assertTrue(result.getTotalNumberOfMatches() < all.getTotalNumberOfMatches());
            for (int i = 0; i < result.getTotalNumberOfMatches(); i++) {
                assertEquals(type, result.getRecordAt(i).getImageType());
            }
        }
    }

    @Test
    public void theDummyListGivesEachPositionItsPicture() throws Exception {
        PixabaySearchRequest request = new PixabaySearchRequest();
        // retrieveImageList fills the dummy list before it returns, so position 3 can be read at
        // once.
        request.retrieveImageList();
        // The picture at a position must have the width of that record's web format, which ties
        // each picture to its record.
        assertEquals(request.getImageAtPosition(3).getWidth(), request.getRecordAtPosition(3).getWebFormatWidth().intValue());
    }
}
