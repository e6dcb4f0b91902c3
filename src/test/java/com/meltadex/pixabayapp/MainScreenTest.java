/*
 * Checks the main screen in three ways: its pager has three pages and opens on the search page;
 * the Editor's Choice grid and its count match the image data file; and that grid fills again
 * after the activity is recreated. Expected counts are computed from the data file rather than
 * fixed in the test.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.MainActivity;
import com.meltadex.pixabayapp.adapters.MainActivityFragmentAdapter;
import com.meltadex.pixabayapp.fragments.CategoriesFragment;
import com.meltadex.pixabayapp.fragments.EditorsChoiceContainerFragment;
import com.meltadex.pixabayapp.fragments.SearchFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestCase {

    @Test
    public void startOpensTheMainScreenWithItsThreePages() throws Exception {
        Activity activity = startApp();

        assertTrue(activity instanceof MainActivity);
        ViewPager pager = activity.findViewById(R.id.viewpager_main_VP);
        MainActivityFragmentAdapter adapter = (MainActivityFragmentAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof EditorsChoiceContainerFragment);
        assertTrue(adapter.getItem(1) instanceof SearchFragment);
        assertTrue(adapter.getItem(2) instanceof CategoriesFragment);
        // The pager opens on the search page, the middle one of the three.
        assertEquals(MainActivityFragmentAdapter.FRAGMENT_POSITION_SEARCH, pager.getCurrentItem());
    }

    @Test
    public void editorsChoicePageShowsTheServersEditorsChoiceImages() throws Exception {
        JSONArray images = standInImages();
        // Counts the records the page should show, to compare with the grid's item count and its
        // label.
        int editorsChoice = 0;
        // Safe search is on until it is turned off: the records marked not safe for work are left out.
        for (int i = 0; i < images.length(); i++) {
            // A record counts only if editorsChoice is 1 and it has neither a status key nor an
            // nsfw key; for example, an editors' choice record with nsfw set is left out.
            if (images.getJSONObject(i).getInt("editorsChoice") == 1 && !images.getJSONObject(i).has("status") && !images.getJSONObject(i).has("nsfw")) {
                editorsChoice++;
            }
        }

        Activity activity = startApp();
        RecyclerView grid = activity.findViewById(R.id.result_list_recyclerview);
        TextView count = activity.findViewById(R.id.imagescount_textview);
        // The images load asynchronously, so the counts are read only once the grid has items.
        waitUntil("the Editor's Choice grid", () -> grid.getAdapter().getItemCount() > 0);

        assertEquals(editorsChoice, grid.getAdapter().getItemCount());
        // The label is the count followed by " images", for example "5 images".
        assertEquals(editorsChoice + " images", count.getText().toString());
    }

    @Test
    public void editorsChoicePageKeepsItsImagesWhenTheScreenIsMadeAnew() throws Exception {
        // As on turning the device: the page's list comes back with its request, whose result is cached.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the Editor's Choice grid", () -> ((RecyclerView) screen.get().findViewById(R.id.result_list_recyclerview)).getAdapter().getItemCount() > 0);
        // recreate destroys the activity and builds it again, as a configuration change does.
        screen.recreate();

        RecyclerView grid = screen.get().findViewById(R.id.result_list_recyclerview);
        // Waiting for child views as well checks that the restored list is actually laid out, not
        // only held by the adapter.
        waitUntil("the Editor's Choice grid again", () -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
    }
}
