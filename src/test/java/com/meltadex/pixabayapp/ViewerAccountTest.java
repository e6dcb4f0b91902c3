package com.meltadex.pixabayapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.AuthorDetailsActivity;
import com.meltadex.pixabayapp.activities.CommentsActivity;
import com.meltadex.pixabayapp.activities.FavoritesActivity;
import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayLoginRequest;
import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.PixabaySearchResult;
import com.meltadex.pixabayapp.api.PixabaySearchResultRecord;
import com.meltadex.pixabayapp.api.PixabayUserInformation;
import com.meltadex.pixabayapp.util.User_Message;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in jobs reached from the viewer: the author's profile, likes and favourites, comments.
 */
public class ViewerAccountTest extends AppTestCase {

    private static void signIn(String user, String password) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new PixabayLoginRequest(user, password).perform((response, error) -> done.set(true));
        waitUntil("the sign-in", done::get);
    }

    /** Searches as the main screen does and taps the first result tile. */
    private static ImageViewActivity openViewer(String term) throws Exception {
        Intent search = new Intent(context(), SearchResultsActivity.class).putExtra(SearchResultsActivity.EXTRA_SEARCH_TERM, term);
        Activity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        RecyclerView grid = results.findViewById(R.id.result_list_recyclerview);
        waitUntil("the results", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        return Robolectric.buildActivity(ImageViewActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
    }

    /** The image's record as the server now gives it to the signed-in user. */
    private static PixabaySearchResultRecord serverRecord(int id) throws Exception {
        AtomicReference<PixabaySearchResult> result = new AtomicReference<>();
        new PixabaySearchRequest(id).perform((response, error) -> result.set(response));
        waitUntil("the image's record", () -> result.get() != null);
        return result.get().getRecordAt(0);
    }

    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static void clickRow(ListView list, int row) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commentsArePostedEditedAndDeletedAndTheViewerCountFollows() throws Exception {
        signIn("anna", "sunrise-17");
        ImageViewActivity viewer = openViewer("lake");
        TextView count = viewer.findViewById(R.id.commentnumber_imageview_TV);
        assertEquals("3", count.getText().toString());
        viewer.comment(null);
        Intent open = shadowOf(viewer).getNextStartedActivityForResult().intent;
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
        TextView title = comments.findViewById(R.id.back_comments_TV);
        ListView list = comments.findViewById(R.id.list_comments_LV);
        EditText input = comments.findViewById(R.id.input_comments_ET);
        waitUntil("the comments", () -> title.getText().toString().equals("3 Comments"));

        input.setText("Morning light over the lake.");
        comments.findViewById(R.id.addedit_comments_btn).performClick();
        waitUntil("the posted comment", () -> title.getText().toString().equals("4 Comments"));
        clickRow(list, 3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Morning light over the lake.", input.getText().toString());
        input.setText("Evening light over the lake.");
        comments.findViewById(R.id.addedit_comments_btn).performClick();
        waitUntil("the edited comment", () -> texts(list).contains("Evening light over the lake."));
        clickRow(list, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("a deleted comment", () -> title.getText().toString().equals("3 Comments"));
        clickRow(list, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("another deleted comment", () -> title.getText().toString().equals("2 Comments"));
        assertEquals(Arrays.asList("Thank you both!", "Evening light over the lake."), Arrays.asList(
                ((User_Message) list.getItemAtPosition(0)).getSubject(), ((User_Message) list.getItemAtPosition(1)).getSubject()));

        comments.onBackPressed();
        shadowOf(viewer).receiveResult(open, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void likeAndFavouriteFromTheOverlayChangeTheCountsAndTheFavouritesList() throws Exception {
        signIn("anna", "sunrise-17");
        ImageViewActivity viewer = openViewer("skyline");
        TextView likes = viewer.findViewById(R.id.likenumber_imageview_TV);
        TextView favorites = viewer.findViewById(R.id.favoritenumber_imageview_TV);
        assertEquals(Arrays.asList("280", "120"), Arrays.asList(likes.getText().toString(), favorites.getText().toString()));

        viewer.findViewById(R.id.likeimg_imageview_IV).performClick();
        viewer.findViewById(R.id.favoriteimg_imageview_IV).performClick();
        waitUntil("the new counts", () -> likes.getText().toString().equals("281") && favorites.getText().toString().equals("121"));
        PixabaySearchResultRecord record = serverRecord(1002);
        assertEquals(Arrays.asList(281, 121, true, true), Arrays.asList(record.getNumberOfLikes(), record.getNumberOfFavorites(), record.hasLiked(), record.hasFavorited()));
        Intent favoritesScreen = new Intent(context(), FavoritesActivity.class).putExtra("userID", 101);
        Activity favoritesActivity = Robolectric.buildActivity(FavoritesActivity.class, favoritesScreen).setup().get();
        waitUntil("the favourites", () -> favoritesActivity.findViewById(R.id.result_list_recyclerview) != null
                && ((RecyclerView) favoritesActivity.findViewById(R.id.result_list_recyclerview)).getAdapter().getItemCount() == 4);

        viewer.findViewById(R.id.likeimg_imageview_IV).performClick();
        viewer.findViewById(R.id.favoriteimg_imageview_IV).performClick();
        waitUntil("the counts back", () -> likes.getText().toString().equals("280") && favorites.getText().toString().equals("120"));
        record = serverRecord(1002);
        assertEquals(Arrays.asList(280, 120, false, false), Arrays.asList(record.getNumberOfLikes(), record.getNumberOfFavorites(), record.hasLiked(), record.hasFavorited()));
    }

    @Test
    public void theAuthorsProfileFollowsSendsAMessageAndOpensItsScreens() throws Exception {
        signIn("david", "granite-40");
        ImageViewActivity viewer = openViewer("lake");
        viewer.findViewById(R.id.username_imageview_TV).performClick();
        AuthorDetailsActivity author = Robolectric.buildActivity(AuthorDetailsActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        TextView follow = author.findViewById(R.id.follow_authorDetails_btn);
        waitUntil("the author's images", () -> author.mImageResultsFragment != null && author.findViewById(R.id.result_list_recyclerview) != null
                && ((RecyclerView) author.findViewById(R.id.result_list_recyclerview)).getAdapter().getItemCount() == 10);
        assertTrue(texts(author.getWindow().getDecorView()).containsAll(Arrays.asList("Profile", "anna", "Unfollow")));

        follow.performClick();
        waitUntil("the follow button", () -> follow.getText().toString().equals("Follow"));
        AtomicReference<PixabayUserInformation> anna = new AtomicReference<>();
        AuthedRequest request = new AuthedRequest();
        request.chooseItem(AuthedRequest.ItemType.User, 101);
        request.getUserInformation((information, error) -> anna.set(information));
        waitUntil("anna's details", () -> anna.get() != null);
        assertFalse(anna.get().isFollower());

        author.findViewById(R.id.message_authorDetails_btn).performClick();
        ((EditText) author.findViewById(R.id.subject_authorDetails_ET)).setText("Prints");
        ((EditText) author.findViewById(R.id.messagetext_authorDetails_ET)).setText("May I order a print of the lake?");
        author.send(null);
        waitUntil("the toast", () -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
        AtomicReference<User_Message[]> outbox = new AtomicReference<>();
        new AuthedRequest().getMessages(true, (messages, error) -> outbox.set(messages), 1);
        waitUntil("david's outbox", () -> outbox.get() != null);
        assertEquals(Arrays.asList("anna", "Prints"), Arrays.asList(outbox.get()[0].getUserName(), outbox.get()[0].getSubject()));

        author.about(null);
        assertEquals(".activities.ProfileUserActivity", nextScreen(author));
        author.findViewById(R.id.menu_authorDetails_ibtn).performClick();
        author.findViewById(R.id.menubutton1_authordetails_btn).performClick();
        assertEquals(".activities.UploadImagesActivity", nextScreen(author));
        author.findViewById(R.id.menubutton2_authordetails_btn).performClick();
        assertEquals(".activities.MessagesActivity", nextScreen(author));
        author.findViewById(R.id.menubutton3_authordetails_btn).performClick();
        assertEquals(".activities.AboutusActivity", nextScreen(author));
    }
}
