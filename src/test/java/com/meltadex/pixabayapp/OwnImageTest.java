/*
 * Checks editing the tags of the signed-in user's own image. openOwnImage signs anna in, searches
 * for "lake" and opens the single result in the viewer, whose edit button leads to the editor.
 * After saving, the test reads the tags back with its own AuthedRequest to see what the server
 * stored. It then finishes the editor and draws its window.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.meltadex.pixabayapp.activities.EditImageActivity;
import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.api.AuthedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An own published image, opened in the viewer from the results screen: editing its tags.
 */
public class OwnImageTest extends AppTestCase {

    /** Signs anna in, searches "lake" (her image 1001 only) and opens it in the viewer. */
    private static ImageViewActivity openOwnImage() throws Exception {
        signIn("anna", "sunrise-17");
        // The results screen is started directly with the search term as an extra, skipping the
        // main screen.
        Intent search = new Intent(context(), SearchResultsActivity.class).putExtra(SearchResultsActivity.EXTRA_SEARCH_TERM, "lake");
        Activity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        RecyclerView grid = results.findViewById(R.id.result_list_recyclerview);
        // The search must yield exactly one tile; tapping it starts the viewer for that image.
        waitUntil("the result", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        return open(ImageViewActivity.class, results);
    }

    @Test
    public void editButtonLoadsTheTagsAndSavesTheChangedOnes() throws Exception {
        ImageViewActivity viewer = openOwnImage();
        View edit = viewer.findViewById(R.id.edit_imageview_ibtn);
        // The edit button is waited for because it does not show at once.
        waitUntil("the edit button", edit::isShown);
        edit.performClick();
        EditImageActivity editor = open(EditImageActivity.class, viewer);
        EditText tags = editor.findViewById(R.id.edittext);
        // The editor loads the tags from the server after it opens.
        waitUntil("the tags", () -> tags.getText().length() > 0);
        assertEquals("lake, mountain, sky", tags.getText().toString());

        // One tag is added. The later assert shows the server stores the list without the spaces.
        tags.setText("lake, mountain, sky, sunset");
        editor.findViewById(R.id.button_upload).performClick();
        waitUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(context().getString(R.string.t_update_success), shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AtomicReference<JSONObject> saved = new AtomicReference<>();
        // A separate authenticated request for photo 1001 reads the tags back from the server,
        // independent of the editor's state.
        AuthedRequest request = new AuthedRequest();
        request.chooseItem(AuthedRequest.ItemType.Photo, 1001);
        request.performGetTagsCall((result, error) -> saved.set(result));
        waitUntil("the saved tags", () -> saved.get() != null);
        assertEquals("lake,mountain,sky,sunset", saved.get().getString("tags"));

        // Closing, the screen is still drawn with its blurred background.
        waitUntil("the blurred background", () -> editor.findViewById(R.id.blurlayout).getBackground() != null);
        // Drawing the decor view into a bitmap after finish checks that the closing screen still
        // renders with its blurred background without failing.
        editor.finish();
        View window = editor.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
