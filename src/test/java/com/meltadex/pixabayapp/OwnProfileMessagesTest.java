package com.meltadex.pixabayapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.AuthorDetailsActivity;
import com.meltadex.pixabayapp.activities.MessagesActivity;
import com.meltadex.pixabayapp.activities.ProfileUserActivity;
import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayLoginRequest;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.util.User_Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own profile and the messages, reached from the results screen's menu.
 */
public class OwnProfileMessagesTest extends AppTestCase {

    private static void signIn(String user, String password) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new PixabayLoginRequest(user, password).perform((response, error) -> done.set(true));
        waitUntil("the sign-in", done::get);
    }

    private static ActivityController<SearchResultsActivity> openResults() {
        Intent search = new Intent(context(), SearchResultsActivity.class).putExtra(SearchResultsActivity.EXTRA_SEARCH_TERM, "lake");
        return Robolectric.buildActivity(SearchResultsActivity.class, search).setup();
    }

    /** The results screen's menu, "My profile". */
    private static AuthorDetailsActivity openOwnProfile(Activity results) throws Exception {
        results.findViewById(R.id.menu_search_ibtn).performClick();
        results.findViewById(R.id.menubutton2_search_btn).performClick();
        AuthorDetailsActivity profile = Robolectric.buildActivity(AuthorDetailsActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
        waitUntil("the own images", () -> profile.findViewById(R.id.result_list_recyclerview) != null
                && ((RecyclerView) profile.findViewById(R.id.result_list_recyclerview)).getAdapter().getItemCount() == 10);
        return profile;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownProfileShowsTheCardAndLinksAndItsMenuOpensTheScreens() throws Exception {
        signIn("anna", "sunrise-17");
        AuthorDetailsActivity profile = openOwnProfile(openResults().get());
        assertTrue(texts(profile.getWindow().getDecorView()).containsAll(Arrays.asList("My profile", "anna")));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.upload_images_authordetails_fab).getVisibility());

        profile.about(null);
        ProfileUserActivity card = Robolectric.buildActivity(ProfileUserActivity.class, next(profile)).setup().get();
        assertTrue(texts(card.getWindow().getDecorView()).containsAll(Arrays.asList(
                "anna", "Lisbon, Portugal", "10", "3", "Landscape and travel photographer.")));
        assertFalse(card.findViewById(R.id.link1_userprofile_ibtn).isShown());
        card.findViewById(R.id.link4_userprofile_ibtn).performClick();
        assertEquals("https://anna-photo.example", next(card).getDataString());

        profile.findViewById(R.id.menu_authorDetails_ibtn).performClick();
        profile.findViewById(R.id.menubutton1_authordetails_btn).performClick();
        Intent favorites = next(profile);
        assertEquals(Arrays.asList(".activities.FavoritesActivity", 101), Arrays.asList(favorites.getComponent().getShortClassName(), favorites.getIntExtra("userID", 0)));
        profile.findViewById(R.id.menubutton2_authordetails_btn).performClick();
        assertEquals(".activities.MessagesActivity", next(profile).getComponent().getShortClassName());
        profile.findViewById(R.id.menubutton4_authordetails_btn).performClick();
        assertEquals(".activities.UploadImagesActivity", next(profile).getComponent().getShortClassName());
        profile.findViewById(R.id.menubutton3_authordetails_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://meltadex.com/en/accounts/settings/", next(profile).getDataString());
        profile.findViewById(R.id.menubutton5_authordetails_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(".activities.MainActivity", next(profile).getComponent().getShortClassName());
        assertFalse(PixabayUserManager.get().isLoggedIn());
    }

    @Test
    public void messagesPageReadReplyDeleteRefreshAndTheUnreadBadge() throws Exception {
        signIn("ben", "harbour-28");
        AtomicInteger sent = new AtomicInteger();
        for (int i = 1; i <= 25; i++) {
            AuthedRequest request = new AuthedRequest();
            request.chooseItem(AuthedRequest.ItemType.User, 101);
            request.postMessage("Note " + i, "Shot list " + i, (success, id, created, error) -> sent.incrementAndGet());
        }
        waitUntil("ben's notes", () -> sent.get() == 25);
        signIn("anna", "sunrise-17");
        ActivityController<SearchResultsActivity> results = openResults();
        TextView badge = results.get().findViewById(R.id.unreadMessages_search_TV);
        waitUntil("the unread badge", () -> badge.isShown() && badge.getText().toString().equals("27"));

        AuthorDetailsActivity profile = openOwnProfile(results.get());
        profile.findViewById(R.id.menu_authorDetails_ibtn).performClick();
        profile.findViewById(R.id.menubutton2_authordetails_btn).performClick();
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, next(profile)).setup().get();
        ListView list = messages.findViewById(R.id.messages_messages_LV);
        waitUntil("the inbox", () -> list.getCount() == 25);
        list.setSelection(24);
        waitUntil("the next page", () -> list.getCount() == 28);

        shadowOf(list).populateItems();
        list.performItemClick(null, 25, 25);
        assertTrue(texts(messages.findViewById(R.id.readmessagecontainer_messages_LL)).containsAll(Arrays.asList("david", "Hello", "I love your portfolio.")));
        messages.answerMessage(null);
        assertEquals(Arrays.asList("To: david", "Re: Hello"), Arrays.asList(
                ((TextView) messages.findViewById(R.id.to_messages_TV)).getText().toString(), ((EditText) messages.findViewById(R.id.newsubject_messages_ET)).getText().toString()));
        ((EditText) messages.findViewById(R.id.newmessage_messages_ET)).setText("Thank you, David!");
        messages.findViewById(R.id.newsend_messages_btn).performClick();
        waitUntil("the toast", () -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
        messages.backPressed(null);
        list.performItemClick(null, 26, 26);
        assertTrue(texts(messages.findViewById(R.id.readmessagecontainer_messages_LL)).contains("Photo walk"));
        messages.deleteMessage(null);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the deleted message", () -> list.getCount() == 27);

        messages.findViewById(R.id.outbox_messages_btn).performClick();
        assertEquals(2, list.getCount());
        // A pull, once the spinner is in place, calls the layout's refresh listener.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(messages.findViewById(R.id.swipeContainer))).onRefresh();
        waitUntil("the refreshed outbox", () -> list.getCount() == 3);
        assertEquals("Re: Hello", ((User_Message) list.getItemAtPosition(0)).getSubject());

        results.pause().resume();
        waitUntil("the new unread count", () -> badge.getText().toString().equals("26"));
    }
}
