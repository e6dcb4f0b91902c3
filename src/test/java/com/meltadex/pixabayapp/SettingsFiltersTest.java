/*
 * Checks that filter choices made on the settings screen are kept and applied to the result grid
 * behind it. The expected record ids are worked out from the JSON records of standInImages. The
 * app then searches, opens the list of all images from the menu and makes three trips to settings,
 * each time pausing the results screen and resuming it after back. After each trip the ids reached
 * by tapping every tile (shown) are compared as sets with the expected ones. The grid and list
 * views are looked up once and reused across all three trips, so every wait polls the same
 * objects.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.activities.SettingsActivity;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFiltersTest extends AppTestCase {

    /**
     * Goes through the open helper with the results screen as the starting activity. The test
     * always taps the list's settings button first, so the screen opened is the one that button
     * starts.
     */
    private static Activity openSettings(Activity from) {
        return open(SettingsActivity.class, from);
    }

    @Test
    public void chosenFiltersAreKeptAndApplyToTheNextResults() throws Exception {
        // The filters chosen below turn safe search off, so expected holds the records marked not safe for work; safe leaves them out.
        TreeSet<Integer> expected = new TreeSet<>(), safe = new TreeSet<>();
        JSONArray images = standInImages();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            // A record is expected only if all four checks pass: no status key, type photo, taller
            // than wide, and editorsChoice 1. For example, a 400x600 photo with editorsChoice 1
            // and no status is kept, while a 600x400 one is not.
            if (!image.has("status") && image.getString("type").equals("photo") && image.getInt("height") > image.getInt("width")
                    && image.getInt("editorsChoice") == 1) {
                expected.add(image.getInt("id"));
                // Of the expected records, only those without an nsfw key also count as safe, so
                // safe is always a subset of expected.
                if (!image.has("nsfw")) {
                    safe.add(image.getInt("id"));
                }
            }
        }
        // Without at least one marked match, the safe-search steps further down would compare two
        // equal sets and prove nothing.
        assertTrue(safe.size() < expected.size());

        // All images, from the results screen's menu.
        Activity main = startApp();
        EditText field = main.findViewById(R.id.input_main_ET);
        field.setText("city");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Building the results screen from the intent the main screen started carries the typed
        // search term just as a real launch would. setup() runs the screen up to resumed.
        ActivityController<SearchResultsActivity> results = Robolectric.buildActivity(SearchResultsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        results.get().findViewById(R.id.menu_search_ibtn).performClick();
        results.get().findViewById(R.id.menubutton1_search_btn).performClick();
        ViewGroup container = results.get().findViewById(R.id.container_search_results_fragment);
        // The all-images list is added as the container's second child, which is why it is read
        // from index 1.
        waitUntil("the list of all images", () -> container.getChildCount() == 2);
        ViewGroup list = (ViewGroup) container.getChildAt(1);
        RecyclerView grid = list.findViewById(R.id.result_list_recyclerview);
        // Waiting for more items than the filtered set shows the unfiltered list has loaded first.
        // The later drop to the expected count can then only come from the filters.
        waitUntil("all images", () -> grid.getAdapter().getItemCount() > expected.size());

        list.findViewById(R.id.settings_button).performClick();
        // The results screen is paused while settings covers it. The test relies on the resume
        // after back to bring the new choices into the grid.
        results.pause();
        Activity settings = openSettings(results.get());
        // These are the second option of settings groups 2 to 5. The group-5 option is the one
        // turning safe search off, and setting5_1 turns it back on further down.
        int[] choices = {R.id.setting2_2_setting_btn, R.id.setting3_2_setting_btn, R.id.setting4_2_setting_btn, R.id.setting5_2_setting_btn};
        for (int choice : choices) {
            settings.findViewById(choice).performClick();
        }
        settings.onBackPressed();
        results.resume();

        // Both counts must match because shown only taps tiles that are laid out as children. The
        // adapter can already hold the new data before the RecyclerView has made its tiles.
        waitUntil("the filtered images", () -> grid.getAdapter().getItemCount() == expected.size() && grid.getChildCount() == expected.size());
        assertEquals(expected, shown(results.get(), grid));
        // With 7 expected records, the label must read "7 photos".
        waitUntil("the count", () -> ((TextView) list.findViewById(R.id.imagescount_textview)).getText().toString().equals(expected.size() + " photos"));

        list.findViewById(R.id.settings_button).performClick();
        results.pause();
        Activity again = openSettings(results.get());
        for (int choice : choices) {
            Typeface typeface = ((Button) again.findViewById(choice)).getTypeface();
            // A choice that was kept shows bold on the reopened screen. The null check stops a
            // button with no typeface set from throwing instead of failing the assertion.
            assertTrue(typeface != null && typeface.isBold());
        }

        // Safe search on leaves the marked records out; off brings them back.
        again.findViewById(R.id.setting5_1_setting_btn).performClick();
        again.onBackPressed();
        results.resume();
        waitUntil("the safe images", () -> grid.getAdapter().getItemCount() == safe.size() && grid.getChildCount() == safe.size());
        assertEquals(safe, shown(results.get(), grid));

        list.findViewById(R.id.settings_button).performClick();
        results.pause();
        Activity last = openSettings(results.get());
        last.findViewById(R.id.setting5_2_setting_btn).performClick();
        last.onBackPressed();
        results.resume();
        waitUntil("the marked images back", () -> grid.getAdapter().getItemCount() == expected.size() && grid.getChildCount() == expected.size());
        assertEquals(expected, shown(results.get(), grid));
    }

    /** The ids of the records that the grid's tiles open. */
    private static TreeSet<Integer> shown(Activity results, RecyclerView grid) {
        // A TreeSet makes the result independent of tile order and folds duplicate ids, so
        // assertEquals compares plain sets of ids.
        TreeSet<Integer> shown = new TreeSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each tap starts an activity. Its intent is read straight away, so every id comes
            // from the intent of its own tap.
            grid.getChildAt(i).performClick();
            Intent open = shadowOf(results).getNextStartedActivity();
            shown.add(((PixabaySearchResultRecord) open.getSerializableExtra("record")).getID());
        }
        return shown;
    }
}
