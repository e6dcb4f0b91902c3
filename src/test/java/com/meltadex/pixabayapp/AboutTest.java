/*
 * Robolectric test that walks from the results screen's menu to the about screen. It checks that
 * each web link asks in a dialog before starting a browser intent, and that the credits entry
 * opens the credits screen.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.meltadex.pixabayapp.activities.AboutusActivity;
import com.meltadex.pixabayapp.activities.CreditsActivity;
import com.meltadex.pixabayapp.activities.SearchResultsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestCase {

    @Test
    public void linksAskBeforeOpeningTheBrowserAndCreditsOpenTheCreditsScreen() throws Exception {
        SearchResultsActivity results = searchFromMainScreen("sunset");
        results.findViewById(R.id.menu_search_ibtn).performClick();
        results.findViewById(R.id.menubutton4_search_btn).performClick();
        Intent next = shadowOf(results).getNextStartedActivity();
        assertEquals(AboutusActivity.class.getName(), next.getComponent().getClassName());
        // setup drives the screen through create, start and resume with the captured intent.
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class, next).setup().get();

        // Labels and paths alternate, so the loop steps by two. Even entries are button texts, and
        // odd ones are the path appended to the site's base address.
        List<String> links = Arrays.asList("About us", "/service/about/", "FAQ", "/service/faq/",
                "Forum", "/forum/", "Terms of service", "/service/terms/");
        for (int i = 0; i < links.size(); i += 2) {
            button(about, links.get(i)).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(links.get(i), shadowOf(dialog).getTitle().toString());
            assertEquals("This page opens in your web browser, outside the app. Do you want to open it?", shadowOf(dialog).getMessage().toString());
            // Nothing may start before the dialog is answered.
            assertNull(shadowOf(about).getNextStartedActivity());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the positive click posts, which starts the
            // browser intent.
            shadowOf(Looper.getMainLooper()).idle();
            Intent browser = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://meltadex.com/en" + links.get(i + 1), browser.getDataString());
        }

        button(about, "Credits").performClick();
        next = shadowOf(about).getNextStartedActivity();
        Activity credits = Robolectric.buildActivity(CreditsActivity.class, next).setup().get();
        // texts lists the decor view's texts, and the first must be the credits heading.
        assertTrue(texts(credits.getWindow().getDecorView()).get(0).startsWith("Built with:"));
    }
}
