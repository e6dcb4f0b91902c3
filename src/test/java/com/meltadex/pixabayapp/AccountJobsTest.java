/*
 * Tests of the signed-in features against the server under Robolectric. Each test signs in with
 * the inherited helpers, opens screens the way the app starts them, clicks controls and polls with
 * waitUntil, because the requests answer on other threads. The checks cover the views, the next
 * started intent and, through a fresh request, what the server now stores. The helpers below build
 * the results screen, open the viewer from the first grid tile, read texts and counts, and answer
 * the latest dialog.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.AuthorDetailsActivity;
import com.meltadex.pixabayapp.activities.CommentsActivity;
import com.meltadex.pixabayapp.activities.FavoritesActivity;
import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.activities.MessagesActivity;
import com.meltadex.pixabayapp.activities.ProfileUserActivity;
import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.network.APICall;
import com.meltadex.pixabayapp.util.User_Message;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in jobs: the author's profile, likes and favourites and comments from the viewer; the
 * own profile and the messages from the results screen's menu. One stand-in server serves them all.
 */
public class AccountJobsTest extends AppTestCase {

    /** The results screen, as the main screen's search opens it. */
    private static ActivityController<SearchResultsActivity> results(String term) {
        // Built like the main screen's search intent. setup then runs the screen through create,
        // start and resume.
        Intent search = new Intent(context(), SearchResultsActivity.class).putExtra(SearchResultsActivity.EXTRA_SEARCH_TERM, term);
        return Robolectric.buildActivity(SearchResultsActivity.class, search).setup();
    }

    private static ImageViewActivity openViewer(Activity results) throws Exception {
        // The grid must have items before child 0 is clicked, or getChildAt would return null.
        waitUntil("the results", () -> gridCount(results) > 0);
        ((RecyclerView) results.findViewById(R.id.result_list_recyclerview)).getChildAt(0).performClick();
        return open(ImageViewActivity.class, results);
    }

    private static String nextScreen(Activity from) {
        // getNextStartedActivity consumes the intent, so consecutive calls see consecutive
        // screens. The short name is relative to the package, such as ".activities.MainActivity".
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static int gridCount(Activity screen) {
        RecyclerView grid = screen.findViewById(R.id.result_list_recyclerview);
        // Returning -1 tells a missing grid apart from an empty one.
        return grid == null ? -1 : grid.getAdapter().getItemCount();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    private static void clickRow(ListView list, int row) {
        // populateItems lays out the rows so performItemClick can reach them. The row serves as
        // both position and id.
        shadowOf(list).populateItems();
        list.performItemClick(null, row, row);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling runs what the button click posts to the main looper before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String counts(Activity viewer) {
        // Likes and favourites joined by a space, as in "280 120".
        return text(viewer, R.id.likenumber_imageview_TV) + " " + text(viewer, R.id.favoritenumber_imageview_TV);
    }

    /** The likes and favourites of the image, as the server now gives them. */
    private static String serverCounts(int imageId) throws Exception {
        AtomicReference<PixabaySearchResultRecord> record = new AtomicReference<>();
        // Uses a separate request rather than the viewer's state, so a match shows that the server
        // itself stored the change.
        new PixabaySearchRequest(imageId).perform((response, error) -> record.set(response.getRecordAt(0)));
        waitUntil("the image's record", () -> record.get() != null);
        return record.get().getNumberOfLikes() + " " + record.get().getNumberOfFavorites();
    }

    @Test
    public void authorProfileFollowsSendsAMessageAndOpensItsScreens() throws Exception {
        signIn("david", "granite-40");
        ImageViewActivity viewer = openViewer(results("skyline").get());
        click(viewer, R.id.username_imageview_TV);
        // peek leaves the intent queued for open, and the test keeps it to build a second profile
        // screen later.
        Intent profile = shadowOf(viewer).peekNextStartedActivity();
        AuthorDetailsActivity author = open(AuthorDetailsActivity.class, viewer);
        waitUntil("ben's images", () -> gridCount(author) == 9);
        // The button reads Unfollow, so the signed-in account already follows this author.
        assertTrue(texts(author.getWindow().getDecorView()).containsAll(Arrays.asList("Profile", "ben", "Unfollow")));

        click(author, R.id.follow_authorDetails_btn);
        waitUntil("the follow button", () -> text(author, R.id.follow_authorDetails_btn).equals("Follow"));
        // A fresh screen built from the same intent reads Follow only if the server stored the
        // unfollow, rather than just the old button's text.
        AuthorDetailsActivity again = Robolectric.buildActivity(AuthorDetailsActivity.class, profile).setup().get();
        waitUntil("ben's profile again", () -> gridCount(again) == 9);
        assertEquals("Follow", text(again, R.id.follow_authorDetails_btn));

        click(author, R.id.message_authorDetails_btn);
        ((TextView) author.findViewById(R.id.subject_authorDetails_ET)).setText("Prints");
        ((TextView) author.findViewById(R.id.messagetext_authorDetails_ET)).setText("May I order a print?");
        // send and about are called with null as their view.
        author.send(null);
        waitUntil("the toast", () -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));

        author.about(null);
        assertEquals(".activities.ProfileUserActivity", nextScreen(author));
        click(author, R.id.menu_authorDetails_ibtn, R.id.menubutton1_authordetails_btn);
        assertEquals(".activities.UploadImagesActivity", nextScreen(author));
        click(author, R.id.menubutton2_authordetails_btn);
        assertEquals(".activities.MessagesActivity", nextScreen(author));
        click(author, R.id.menubutton3_authordetails_btn);
        assertEquals(".activities.AboutusActivity", nextScreen(author));

        // A session the server no longer knows, as after it expired: the follow fails and says so.
        PixabayUserManager.get().setToken("expired");
        click(author, R.id.follow_authorDetails_btn);
        waitUntil("the error", () -> "Your session has expired. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
        // Idling lets the failed request's UI work finish before the button is read, and it must
        // still say Follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Follow", text(author, R.id.follow_authorDetails_btn));
    }

    @Test
    public void authorProfileAnsweredWhileTheScreenIsStoppedShowsTheImagesOnReturn() throws Exception {
        signIn("david", "granite-40");
        // The profile's answers are held until the screen has saved its state and stopped.
        Semaphore stopped = new Semaphore(0);
        // The static client in APICall is swapped by reflection so every app request goes through
        // the interceptor.
        Field client = APICall.class.getDeclaredField("sClient");
        client.setAccessible(true);
        client.set(null, new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/users/102/")) {
                // Acquiring and then releasing at once lets every later request for the path
                // through as well.
                stopped.acquireUninterruptibly();
                stopped.release();
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            Intent intent = new Intent(context(), AuthorDetailsActivity.class).putExtra(AuthorDetailsActivity.EXTRA_USER_ID, 102);
            ActivityController<AuthorDetailsActivity> author = Robolectric.buildActivity(AuthorDetailsActivity.class, intent).setup();
            // The screen saves its state and stops before any profile answer arrives.
            author.pause().saveInstanceState(new Bundle()).stop();
            stopped.release();
            // The name is filled in even while the screen is stopped. The grid is only checked
            // after start and resume.
            waitUntil("ben's name", () -> text(author.get(), R.id.name_authorDetails_TV).equals("ben"));
            author.start().resume();
            waitUntil("ben's images", () -> gridCount(author.get()) == 9);
        } finally {
            // Cleared again so later tests do not go through the blocking interceptor.
            client.set(null, null);
        }
    }

    @Test
    public void ownProfileShowsTheCardAndLinksAndItsMenuOpensTheScreens() throws Exception {
        signIn("anna", "sunrise-17");
        AuthorDetailsActivity profile = openOwnProfile(results("lake").get());
        assertTrue(texts(profile.getWindow().getDecorView()).containsAll(Arrays.asList("My profile", "anna")));
        // The upload button is expected to show on the own profile.
        assertTrue(profile.findViewById(R.id.upload_images_authordetails_fab).isShown());

        profile.about(null);
        ProfileUserActivity card = open(ProfileUserActivity.class, profile);
        assertTrue(texts(card.getWindow().getDecorView()).containsAll(Arrays.asList(
                "anna", "Lisbon, Portugal", "10", "3", "Landscape and travel photographer.")));
        click(card, R.id.link4_userprofile_ibtn);
        // The fourth link opens the profile's website in a browser.
        assertEquals("https://anna-photo.example", shadowOf(card).getNextStartedActivity().getDataString());
        assertTrue(card.findViewById(R.id.menu_userprofile_ibtn).isShown());
        click(card, R.id.menu_userprofile_ibtn, R.id.menubutton3_userprofile_btn);
        assertEquals(".activities.MessagesActivity", nextScreen(card));

        click(profile, R.id.menu_authorDetails_ibtn, R.id.menubutton1_authordetails_btn);
        // 101 is the signed-in account's id. peek reads it without consuming the intent that
        // nextScreen checks next.
        assertEquals(101, shadowOf(profile).peekNextStartedActivity().getIntExtra("userID", 0));
        assertEquals(".activities.FavoritesActivity", nextScreen(profile));
        click(profile, R.id.menubutton2_authordetails_btn);
        assertEquals(".activities.MessagesActivity", nextScreen(profile));
        click(profile, R.id.menubutton4_authordetails_btn);
        assertEquals(".activities.UploadImagesActivity", nextScreen(profile));
        click(profile, R.id.menubutton3_authordetails_btn);
        // The settings entry asks first and then opens the account settings page in a browser.
        answer(BUTTON_POSITIVE);
        assertEquals("https://meltadex.com/en/accounts/settings/", shadowOf(profile).getNextStartedActivity().getDataString());
        click(profile, R.id.menubutton5_authordetails_btn);
        // Confirming the last entry signs out and returns to the main screen.
        answer(BUTTON_POSITIVE);
        assertEquals(".activities.MainActivity", nextScreen(profile));
        assertFalse(PixabayUserManager.get().isLoggedIn());
    }

    @Test
    public void ownProfileAfterSigningInWhileTheResultsScreenIsOpenGetsTheUsersId() throws Exception {
        // The results screen opens before signing in, yet the test expects the menu to send id 101
        // anyway.
        Activity results = results("lake").get();
        signIn("anna", "sunrise-17");
        click(results, R.id.menu_search_ibtn, R.id.menubutton2_search_btn);
        assertEquals(101, shadowOf(results).getNextStartedActivity().getIntExtra("userID", 0));
    }

    /** The results screen's menu, "My profile". */
    private static AuthorDetailsActivity openOwnProfile(Activity results) throws Exception {
        click(results, R.id.menu_search_ibtn, R.id.menubutton2_search_btn);
        AuthorDetailsActivity profile = open(AuthorDetailsActivity.class, results);
        // Ten images mark the own profile as loaded.
        waitUntil("the own images", () -> gridCount(profile) == 10);
        return profile;
    }

    @Test
    public void likeAndFavouriteFromTheOverlayChangeTheCountsAndTheFavourites() throws Exception {
        signIn("anna", "sunrise-17");
        ImageViewActivity viewer = openViewer(results("skyline").get());
        assertEquals("280 120", counts(viewer));

        // One tap on each mark adds a like and a favourite, so 280 120 becomes 281 121.
        click(viewer, R.id.likeimg_imageview_IV, R.id.favoriteimg_imageview_IV);
        waitUntil("the new counts", () -> counts(viewer).equals("281 121"));
        assertEquals("281 121", serverCounts(1002));
        Intent favorites = new Intent(context(), FavoritesActivity.class).putExtra("userID", 101);  // as the profile's menu sends it
        Activity favoritesScreen = Robolectric.buildActivity(FavoritesActivity.class, favorites).setup().get();
        // The favourites screen then lists four images.
        waitUntil("the four favourites", () -> gridCount(favoritesScreen) == 4);

        // Second taps take both back, on screen and on the server.
        click(viewer, R.id.likeimg_imageview_IV, R.id.favoriteimg_imageview_IV);
        waitUntil("the counts back", () -> counts(viewer).equals("280 120"));
        assertEquals("280 120", serverCounts(1002));
    }

    @Test
    public void signedOutTheOverlayAsksForTheLoginAndOnceSignedInShowsTheOwnMarks() throws Exception {
        Activity results = results("puppy").get();
        ImageViewActivity viewer = openViewer(results);
        // When signed out, like, favourite and comment each start the login screen instead.
        click(viewer, R.id.likeimg_imageview_IV);
        assertEquals(".activities.LoginActivity", nextScreen(viewer));
        click(viewer, R.id.favoriteimg_imageview_IV);
        assertEquals(".activities.LoginActivity", nextScreen(viewer));
        viewer.comment(null);
        assertEquals(".activities.LoginActivity", nextScreen(viewer));

        signIn("anna", "sunrise-17");
        // A new viewer after signing in loads the account's marks. Its heart turns active because
        // this account had already liked the image.
        ImageViewActivity signedIn = openViewer(results);
        ImageView heart = signedIn.findViewById(R.id.likeimg_imageview_IV);
        // The drawable's source resource is the only visible sign of the mark, so the wait checks
        // it.
        waitUntil("anna's like", () -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_like_active);
        heart.performClick();
        // Tapping the active heart takes the like back, lowering the counts to 449 likes and 210
        // favourites.
        waitUntil("the like taken back", () -> counts(signedIn).equals("449 210"));
        assertEquals("449 210", serverCounts(1003));
    }

    @Test
    public void commentsArePostedEditedAndDeletedAndTheViewerCountFollows() throws Exception {
        signIn("anna", "sunrise-17");
        ImageViewActivity viewer = openViewer(results("lake").get());
        // The viewer's comment count before any change.
        assertEquals("3", text(viewer, R.id.commentnumber_imageview_TV));
        viewer.comment(null);
        CommentsActivity comments = open(CommentsActivity.class, viewer);
        ListView list = comments.findViewById(R.id.list_comments_LV);
        TextView input = comments.findViewById(R.id.input_comments_ET);
        waitUntil("the comments", () -> text(comments, R.id.back_comments_TV).equals("3 Comments"));

        input.setText("Morning light.");
        // Posting adds the comment as row 3, after the three existing ones, so the title goes from
        // 3 to 4 Comments.
        click(comments, R.id.addedit_comments_btn);
        waitUntil("the posted comment", () -> text(comments, R.id.back_comments_TV).equals("4 Comments"));
        clickRow(list, 3);
        // On the new own comment, the positive answer loads its text into the input for editing.
        answer(BUTTON_POSITIVE);
        assertEquals("Morning light.", input.getText().toString());
        input.setText("Evening light.");
        click(comments, R.id.addedit_comments_btn);
        waitUntil("the edited comment", () -> texts(list).contains("Evening light."));
        clickRow(list, 0);
        // On row 0, another user's comment, the positive answer deletes it.
        answer(BUTTON_POSITIVE);
        waitUntil("ben's comment deleted", () -> text(comments, R.id.back_comments_TV).equals("3 Comments"));
        clickRow(list, 1);
        // The own comment needs the neutral button and then a confirming positive answer to be
        // deleted.
        answer(BUTTON_NEUTRAL);
        answer(BUTTON_POSITIVE);
        waitUntil("the own comment deleted", () -> text(comments, R.id.back_comments_TV).equals("2 Comments"));
        // What remains is the other user's surviving comment and the edited one, in that order.
        assertEquals("The colours are amazing. Evening light.",
                ((User_Message) list.getItemAtPosition(0)).getSubject() + " " + ((User_Message) list.getItemAtPosition(1)).getSubject());

        comments.onBackPressed();
        // receiveResult delivers the comments screen's result intent to the viewer, which must
        // update its count to 2.
        shadowOf(viewer).receiveResult(comments.getIntent(), Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        assertEquals("2", text(viewer, R.id.commentnumber_imageview_TV));
    }

    @Test
    public void aPhotoWithMoreCommentsThanOnePageShowsTheFirstPage() throws Exception {
        signIn("clara", "meadow-39");
        AtomicInteger posted = new AtomicInteger();
        for (int i = 1; i <= 26; i++) {
            AuthedRequest request = new AuthedRequest();
            request.chooseItem(AuthedRequest.ItemType.Photo, 1010);
            // The 26 requests run at once, and only the number of answers matters here, not their
            // order.
            request.postComment("Nice texture " + i, (success, id, created, error) -> posted.incrementAndGet());
        }
        waitUntil("the comments posted", () -> posted.get() == 26);
        Intent open = new Intent(context(), CommentsActivity.class).putExtra(CommentsActivity.EXTRA_PHOTO_ID, 1010).putExtra(CommentsActivity.EXTRA_AUTHOR_ID, 102);
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
        // At least 26 comments exist, yet the screen loads one page and its title counts 25.
        waitUntil("the first page", () -> text(comments, R.id.back_comments_TV).equals("25 Comments"));
    }

    @Test
    public void messagesPageReadReplyDeleteRefreshAndTheUnreadBadge() throws Exception {
        // Another account first sends 25 notes to user 101, the account that reads them below.
        signIn("ben", "harbour-28");
        AtomicInteger sent = new AtomicInteger();
        for (int i = 1; i <= 25; i++) {
            AuthedRequest request = new AuthedRequest();
            request.chooseItem(AuthedRequest.ItemType.User, 101);
            request.postMessage("Note " + i, "Shot list " + i, (success, id, created, error) -> sent.incrementAndGet());
            // One at a time, so the notes keep their order in the inbox.
            int count = i;
            waitUntil("ben's note " + i, () -> sent.get() == count);
        }
        signIn("anna", "sunrise-17");
        ActivityController<SearchResultsActivity> results = results("lake");
        TextView badge = results.get().findViewById(R.id.unreadMessages_search_TV);
        // The results screen's badge must be visible and read 27 unread messages.
        waitUntil("the unread badge", () -> badge.isShown() && badge.getText().toString().equals("27"));

        AuthorDetailsActivity profile = openOwnProfile(results.get());
        click(profile, R.id.menu_authorDetails_ibtn, R.id.menubutton2_authordetails_btn);
        MessagesActivity messages = open(MessagesActivity.class, profile);
        ListView list = messages.findViewById(R.id.messages_messages_LV);
        // The inbox loads a first page of 25 rows.
        waitUntil("the inbox", () -> list.getCount() == 25);
        list.performItemClick(null, 0, 0);
        // Deletes the row just opened, the newest note, once confirmed.
        messages.deleteMessage(null);
        answer(BUTTON_POSITIVE);
        waitUntil("the deleted note", () -> list.getCount() == 24);
        // Selecting the last row loads the next page: 24 + 3 = 27 rows.
        list.setSelection(23);
        waitUntil("the next page", () -> list.getCount() == 27);
        // With the top note gone, row 0 is Note 24.
        assertEquals("Note 24 Photo walk", ((User_Message) list.getItemAtPosition(0)).getSubject() + " " + ((User_Message) list.getItemAtPosition(25)).getSubject());

        clickRow(list, 24);
        assertTrue(texts(messages.findViewById(R.id.readmessagecontainer_messages_LL)).containsAll(Arrays.asList("david", "Hello", "I love your portfolio.")));
        messages.answerMessage(null);
        // Replying fills in the sender as the recipient and prefixes the subject with "Re: ".
        assertEquals("To: david Re: Hello", text(messages, R.id.to_messages_TV) + " " + text(messages, R.id.newsubject_messages_ET));
        ((TextView) messages.findViewById(R.id.newmessage_messages_ET)).setText("Thank you, David!");
        click(messages, R.id.newsend_messages_btn);
        waitUntil("the toast", () -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
        // Back to the list before opening the next row.
        messages.backPressed(null);
        clickRow(list, 25);
        assertEquals("Photo walk", text(messages, R.id.readsubject_messages_TV));
        messages.deleteMessage(null);
        answer(BUTTON_POSITIVE);
        // Deleting the opened message drops the list from 27 to 26 rows.
        waitUntil("the deleted message", () -> list.getCount() == 26);

        click(messages, R.id.outbox_messages_btn);
        // Switching to the outbox shows its two messages.
        assertEquals(2, list.getCount());
        // A pull, once the spinner is in place, calls the layout's refresh listener.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(messages.findViewById(R.id.swipeContainer))).onRefresh();
        // The refresh adds the reply just sent, which is now first in the outbox.
        waitUntil("the refreshed outbox", () -> list.getCount() == 3);
        assertEquals("Re: Hello", ((User_Message) list.getItemAtPosition(0)).getSubject());

        results.pause().resume();
        // After a pause and resume of the results screen, the badge must read 25.
        waitUntil("the new unread count", () -> badge.getText().toString().equals("25"));
    }
}
