/*
 * Checks that the Nature cell on the main screen's categories page opens a results screen listing
 * exactly the nature images of the server's data file. The expected ids are collected from that
 * file first. The app is then driven through startApp and open, and the shown ids are gathered
 * from the intents that the grid tiles start when clicked.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.CategorySearchResultActivity;
import com.meltadex.pixabayapp.adapters.MainActivityFragmentAdapter;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;

import org.json.JSONArray;
import org.junit.Test;

import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CategoriesTest extends AppTestCase {

    @Test
    public void categoryCellOpensOneListOfThatCategorysImages() throws Exception {
        // Sets make the final comparison independent of the grid's order.
        TreeSet<Integer> nature = new TreeSet<>();
        JSONArray images = standInImages();
        for (int i = 0; i < images.length(); i++) {
            // Records that carry a status key are left out of the expected set.
            if (images.getJSONObject(i).getString("category").equals("nature") && !images.getJSONObject(i).has("status")) {
                nature.add(images.getJSONObject(i).getInt("id"));
            }
        }
        Activity main = startApp();
        ((ViewPager) main.findViewById(R.id.viewpager_main_VP)).setCurrentItem(MainActivityFragmentAdapter.FRAGMENT_POSITION_CATEGORIES);
        ViewGroup cells = main.findViewById(R.id.categorieContainer_RL);
        // The loop below reads child 1 of each cell as its label, so it waits until all 20 cells
        // exist.
        waitUntil("the category cells", () -> cells.getChildCount() == 20);
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (((TextView) ((ViewGroup) cells.getChildAt(i)).getChildAt(1)).getText().toString().equals("Nature")) {
                cells.getChildAt(i).performClick();
            }
        }
        FragmentActivity category = open(CategorySearchResultActivity.class, main);
        RecyclerView grid = category.findViewById(R.id.result_list_recyclerview);
        // The count matches only when every expected tile is laid out at once on the configured
        // screen size.
        waitUntil("the category's images", () -> grid.getChildCount() == nature.size());

        TreeSet<Integer> shown = new TreeSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            // getNextStartedActivity removes the intent it returns, so each turn reads the record
            // of its own click.
            shown.add(((PixabaySearchResultRecord) shadowOf(category).getNextStartedActivity().getSerializableExtra("record")).getID());
        }
        assertEquals(nature, shown);
        assertEquals("Nature", ((TextView) category.findViewById(R.id.back_search_ET)).getText().toString());
        // One child in the results container and one fragment in the manager show that the list
        // was added once.
        assertEquals(1, ((ViewGroup) category.findViewById(R.id.container_search_results_fragment)).getChildCount());
        assertEquals(1, category.getSupportFragmentManager().getFragments().size());
    }
}
