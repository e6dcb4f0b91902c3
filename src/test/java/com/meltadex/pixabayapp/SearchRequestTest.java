package com.meltadex.pixabayapp;

import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.api.SearchAPIConstants;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchRequestTest extends AppTestCase {

    private static PixabaySearchResult perform(PixabaySearchRequest request) throws Exception {
        AtomicReference<PixabaySearchResult> result = new AtomicReference<>();
        request.perform((response, error) -> result.set(response));
        waitUntil("the search result", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void imageTypeFilterNarrowsTheResults() throws Exception {
        PixabaySearchResult all = perform(new PixabaySearchRequest());
        PixabaySearchRequest vectors = new PixabaySearchRequest();
        vectors.setImageType(SearchAPIConstants.ImageType.VECTOR);
        PixabaySearchResult result = perform(vectors);

        assertTrue(result.getTotalNumberOfMatches() > 0);
        assertTrue(result.getTotalNumberOfMatches() < all.getTotalNumberOfMatches());
        for (int i = 0; i < result.getTotalNumberOfMatches(); i++) {
            assertEquals(SearchAPIConstants.ImageType.VECTOR, result.getRecordAt(i).getImageType());
        }
    }
}
