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

import com.meltadex.pixabayapp.activities.CommentsActivity;
import com.meltadex.pixabayapp.activities.ImageViewActivity;
import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.api.PixabayLoginRequest;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.util.User_Message;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in jobs reached from the viewer: the author's profile, likes and favourites, comments.
 */
public class ViewerAccountTest extends AppTestCase {

    private static void signIn(String user, String password) throws Exception {
        new PixabayLoginRequest(user, password).perform((response, error) -> { });
        waitUntil("the sign-in", () -> PixabayUserManager.get().isLoggedIn());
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
}
