/*
 * Loads the signed-in user's inbox and outbox through AuthedRequest, keeps each box as an array of
 * User_Message, and shows the selected box in one ListView. onCreate fetches page 1 of both boxes.
 * Scrolling near the end of the list fetches the next page of the selected box, and
 * momentaryLoadingNewMessages stops requests from overlapping. Tapping a row fills a read panel,
 * marking an unread inbox message read, and from there the user can answer or delete it.
 * mWindowVisible records which overlay is open, so each back press closes one layer, and network
 * callbacks post their view changes through runOnUiThread.
 */
package com.meltadex.pixabayapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.adapters.MessageListView_Adapter;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayCompletionListener;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.util.ErrorToast;
import com.meltadex.pixabayapp.util.ImageUtils;
import com.meltadex.pixabayapp.util.RoundedImages;
import com.meltadex.pixabayapp.util.User_Message;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * This is the Messages activity. It shows the Messages between the Pixabay members. The user
 * can check his Inbox & Outbox.
 *
 * In this activity, the users can also delete the messages and answer messages by writing their
 * answer.
 */

public class MessagesActivity extends PixabayActivity {

    private static final String TAG = MessagesActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Page size the paging math assumes: the next page number is held rows / 25 + 1, and rows
     * beyond whole pages count as already held from that page.
     */
    public static final Integer MESSAGES_TO_LOAD_PER_PAGE = 25;

    /**
     * Overlay state used by both back handlers; the activity compares the constants directly, and
     * the int is only exposed through getURLValue.
     */
    private enum Visiblewindow {
        READ_MESSAGE(1), ANSWER_MESSAGE(2), NOTHING(0);
        final int mVisiblewindow;

        Visiblewindow(int value){ mVisiblewindow = value; }

        public int getURLValue(){ return mVisiblewindow;}

    }

    /**
     * The activity itself, kept so anonymous listeners and runnables can build adapters without
     * qualifying this.
     */
    private Context context;
    private Button mInbox, mOutbox, mNewCancel, mNewSend, mReadClose, mReadAnswer;
    private ImageView mInboxOn, mInboxOff, mOutboxOn, mOutboxOff, mReadUserImage, mNewUserImage;
    private TextView mReadUserName,mReadDate, mReadSubject, mReadMessage, mNewTo;
    private EditText mNewSubject, mNewMessage;
    private ScrollView mNewMessagesContainer;
    private LinearLayout mReadMessageContainer;
    private ListView mMessagesListView;


    //ListView Data:
    private User_Message[] mInboxArray, mOutboxArray;
    /**
     * Which box the list shows; the scroll listener, pull-to-refresh, the delete callback and the
     * first item listener all read it at the time they run.
     */
    private Boolean mInboxSelected = true;
    /**
     * Starts at NOTHING, so the first back press finishes the activity until a message is opened.
     */
    private Visiblewindow mWindowVisible = Visiblewindow.NOTHING;
    /**
     * The message in the read panel; answering, sending and deleting all take their ids and names
     * from it, so it must stay set while any of those can run.
     */
    private User_Message momentaryMessage;
    private MessageListView_Adapter mListViewAdapter;
    /**
     * The two totals come from getTotalMessages on the first row of the latest page, and the
     * scroll listener fetches more only while a total exceeds its array's length.
     */
    private Integer mLastScrollState = 0, mAmoutInboxMessages = 0, mAmoutOutboxMessages = 0;
    /**
     * Starts true so scrolling cannot start paging before the first load has filled the arrays;
     * each load sets it back to false when it ends.
     */
    private Boolean momentaryLoadingNewMessages = true;
    private SwipeRefreshLayout swipeContainer;

    //Messages Activity Main Function:
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;

        // Orientation is fixed by a resource flag, so the layout is only ever built for one
        // orientation per device configuration.
        if (getResources().getBoolean(R.bool.use_landscape)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        setContentView(R.layout.activity_messages);

        // Views must be bound before loading, because the load callbacks use swipeContainer and
        // the list view.
        initViews();
        // Fetches page 1 of both boxes; passing true makes the inbox callback draw the list.
        loadNewMessages(true);

        // Setting ItemClick Listener:
        mMessagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the selection flag as it stands when tapped; setInbox and setOutbox later
                // replace this listener with one that passes a fixed flag.
                showMessage(position, mInboxSelected);
            }
        });

        // Scroll Listener, loads the next page when the end of the list comes near:
        mMessagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers when fewer than five rows remain below the visible ones, e.g. 25 rows,
                // first visible 18, 5 visible leaves 2. onScroll fires often, so the flag below
                // keeps this to one request at a time.
                if ((totalItemCount - (firstVisibleItem + visibleItemCount)) < 5) {
                    if(!momentaryLoadingNewMessages){
                        momentaryLoadingNewMessages = true;
                        if(mInboxSelected){
                            // More pages exist only when the server total exceeds the rows held,
                            // e.g. total 60 with 50 held loads page 3. Otherwise, or before the
                            // first load, the flag is released so a later scroll can try again.
                            if(mInboxArray != null && mAmoutInboxMessages > mInboxArray.length){
                                loadNextInboxMessages();
                            } else {
                                momentaryLoadingNewMessages = false;
                            }
                        } else {
                            if(mOutboxArray != null && mAmoutOutboxMessages > mOutboxArray.length){
                                loadNextOutboxMessages();
                            } else {
                                momentaryLoadingNewMessages = false;
                            }
                        }
                    }
                }
            }

        });

    }


    //### PRIVATE FUNCTIONS ... ###

    @Override
    protected void initViews() {
        super.initViews();

        //Button Inbox, Outbox:
        mInbox = findViewById(R.id.inbox_messages_btn);
        mOutbox = findViewById(R.id.outbox_messages_btn);

        //Inbox/Outbox Images:
        mInboxOn = findViewById(R.id.radiogroup_inbox_on_messages_IV);
        mInboxOff = findViewById(R.id.radiogroup_inbox_off_messages_IV);
        mOutboxOn = findViewById(R.id.radiogroup_outbox_on_messages_IV);
        mOutboxOff = findViewById(R.id.radiogroup_outbox_off_messages_IV);

        //Lists:
        mMessagesListView = findViewById(R.id.messages_messages_LV);

        //New Message:
        mNewMessagesContainer = findViewById(R.id.newmessagecontainer_messages_SV);
        mNewTo = findViewById(R.id.to_messages_TV);
        mNewSubject = findViewById(R.id.newsubject_messages_ET);
        mNewMessage = findViewById(R.id.newmessage_messages_ET);
        mNewCancel = findViewById(R.id.newcancel_messages_btn);
        mNewSend = findViewById(R.id.newsend_messages_btn);

        //Read Message:
        mReadMessageContainer = findViewById(R.id.readmessagecontainer_messages_LL);
         mReadUserName = findViewById(R.id.readusername_messages_TV);
         mReadDate = findViewById(R.id.readdate_messages_TV);
         mReadUserImage = findViewById(R.id.readuserimage_messages_IV);
         mReadSubject = findViewById(R.id.readsubject_messages_TV);
         mReadMessage = findViewById(R.id.readmessage_messages_TV);
         // Lets a long message body scroll inside the TextView itself.
         mReadMessage.setMovementMethod(new ScrollingMovementMethod());
         mReadClose = findViewById(R.id.readclose_messages_btn);
         mReadAnswer = findViewById(R.id.readanswer_messages_btn);

        //Swipe Container:
        swipeContainer = findViewById(R.id.swipeContainer);
        // Pull-to-refresh reloads page 1 of both boxes; the spinner is stopped by whichever load
        // callback finishes first.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMessages();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.blue, R.color.grey_light);
    }

    //Refreshing messages:
    private void refreshMessages() {
        // Passing the current selection makes only the matching callback redraw the list; both
        // arrays are still reset to their first page, dropping any further pages.
        loadNewMessages(mInboxSelected);
    }

    //Loading next Inbox Messages
    protected void loadNextInboxMessages() {
        // Requests the next inbox page, numbered from the rows already held (the argument after
        // the listener), e.g. 50 rows held asks for page 3, 49 rows asks for page 2.
        AuthedRequest request = new AuthedRequest();
        request.getMessages(false, new AuthedRequest.GetMessagesCompletionListener() {
            @Override
            public void onComplete(final User_Message[] messages, PixabayError error) {

                // Releasing the flag on error lets the next scroll retry the same page.
                if (error != null) {
                    new ErrorToast(error, MessagesActivity.this).show();
                    momentaryLoadingNewMessages = false;
                    return;
                }

                if (messages == null) {
                    return;
                }

                // An empty page leaves the array as it is, but the adapter is still rebuilt and
                // the flag released below.
                if (messages.length > 0) {

                    User_Message[] oldMessagesArray = mInboxArray;
                    // After a delete the held count falls short of whole pages, and the rows of
                    // the page that are already held are skipped.
                    int held = oldMessagesArray.length % MESSAGES_TO_LOAD_PER_PAGE;
                    // Worked case: 49 held gives held = 24; a 25-row page adds 25 - 24 = 1 row
                    // taken from messages[24], making 50. Math.max keeps the size from shrinking
                    // when the page is shorter than held, e.g. 10 rows add none.
                    mInboxArray = new User_Message[Math.max(messages.length - held, 0) + oldMessagesArray.length];

                    for (int i=0; i < mInboxArray.length; i++) {
                        if (i < oldMessagesArray.length){
                            mInboxArray[i] = oldMessagesArray[i];
                        } else {
                            mInboxArray[i] = messages[i - oldMessagesArray.length + held];
                        }
                    }

                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Remembers the first visible row and its pixel offset so the list can be
                        // put back where it was once the new adapter is set, instead of showing it
                        // from the top.
                        final int index = mMessagesListView.getFirstVisiblePosition();
                        View v = mMessagesListView.getChildAt(0);
                        final int top = (v == null) ? 0 : (v.getTop() - mMessagesListView.getPaddingTop());

                        mListViewAdapter = new MessageListView_Adapter(context, R.layout.message_cell, mInboxArray, 1);
                        mListViewAdapter.setIsInbox(true);
                        mMessagesListView.setAdapter(mListViewAdapter);
                        mMessagesListView.setSelectionFromTop(index, top);
                        // The total is refreshed from the newest page so the scroll listener's
                        // stop condition follows server-side changes.
                        if(messages.length != 0)
                            mAmoutInboxMessages = messages[0].getTotalMessages();

                        // Released only after the adapter shows the longer array, so the next
                        // scroll compares against the new length.
                        momentaryLoadingNewMessages = false;
                    }
                });

            }
        }, (mInboxArray.length / MESSAGES_TO_LOAD_PER_PAGE) + 1);
    }

    //Loading next Outbox Messages
    protected void loadNextOutboxMessages() {
        // Outbox mirror of loadNextInboxMessages: true selects the outbox, and its page number
        // comes from mOutboxArray.length.
        AuthedRequest request = new AuthedRequest();
        request.getMessages(true, new AuthedRequest.GetMessagesCompletionListener() {
            @Override
            public void onComplete(final User_Message[] messages, PixabayError error) {

                // Releasing the flag on error lets a later scroll retry.
                if (error != null) {
                    new ErrorToast(error, MessagesActivity.this).show();
                    momentaryLoadingNewMessages = false;
                    Log.d("test", "ERROR Inbox");
                    return;
                }
                if (messages.length > 0) {

                    User_Message[] oldMessagesArray = mOutboxArray;
                    // After a delete the held count falls short of whole pages, and the rows of
                    // the page that are already held are skipped.
                    int held = oldMessagesArray.length % MESSAGES_TO_LOAD_PER_PAGE;
                    // Same remainder logic as the inbox: held rows past whole pages are skipped
                    // from the front of the new page.
                    mOutboxArray = new User_Message[Math.max(messages.length - held, 0) + oldMessagesArray.length];

                    for (int i=0; i < mOutboxArray.length; i++) {
                        if (i < oldMessagesArray.length){
                            mOutboxArray[i] = oldMessagesArray[i];
                        } else {
                            mOutboxArray[i] = messages[i - oldMessagesArray.length + held];
                        }
                    }

                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the scroll position after the adapter is replaced, as in the
                        // inbox path.
                        final int index = mMessagesListView.getFirstVisiblePosition();
                        View v = mMessagesListView.getChildAt(0);
                        final int top = (v == null) ? 0 : (v.getTop() - mMessagesListView.getPaddingTop());

                        mListViewAdapter = new MessageListView_Adapter(context, R.layout.message_cell, mOutboxArray, 2);
                        mListViewAdapter.setIsInbox(false);
                        mMessagesListView.setAdapter(mListViewAdapter);
                        mMessagesListView.setSelectionFromTop(index, top);
                        if(messages.length != 0)
                            mAmoutOutboxMessages = messages[0].getTotalMessages();

                        momentaryLoadingNewMessages = false;
                    }
                });

            }
        }, (mOutboxArray.length / MESSAGES_TO_LOAD_PER_PAGE) + 1);
    }

    //Loading new Messages:
    protected void loadNewMessages(final Boolean fromInbox) {
        // Sends two independent page-1 requests, inbox (false) then outbox (true). They can
        // complete in either order, and each replaces its whole array, so paging starts over from
        // one page per box.
        AuthedRequest request = new AuthedRequest();
        request.getMessages(false, new AuthedRequest.GetMessagesCompletionListener() {
            @Override
            public void onComplete(final User_Message[] messages, PixabayError error) {

                // The spinner is stopped on the UI thread because the callback may run elsewhere.
                if (error != null) {
                    new ErrorToast(error, MessagesActivity.this).show();
                    momentaryLoadingNewMessages = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(false);
                        }
                    });
                    return;
                }
                // Only a non-empty first page replaces the inbox array and total; the assignment
                // happens inside the runnable, on the UI thread.
                if (messages.length > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mInboxArray = messages;
                            if(messages.length != 0)
                                mAmoutInboxMessages = messages[0].getTotalMessages();
                            // Only the callback matching the requested box redraws the list, so
                            // the other box's arrival does not switch the view.
                            if(fromInbox)
                                setInbox();
                            momentaryLoadingNewMessages = false;
                            swipeContainer.setRefreshing(false);
                        }
                    });
                }

            }
        }, 1);
        // Outbox half of the reload; it redraws the list only when fromInbox is false.
        request.getMessages(true, new AuthedRequest.GetMessagesCompletionListener() {
            @Override
            public void onComplete(final User_Message[] messages, PixabayError error) {

                if (error != null) {
                    new ErrorToast(error, MessagesActivity.this).show();
                    momentaryLoadingNewMessages = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(false);
                        }
                    });
                    return;
                }
                if (messages.length > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The outbox array and its total are replaced together on the UI
                            // thread.
                            mOutboxArray = messages;
                            if(messages.length != 0)
                                mAmoutOutboxMessages = messages[0].getTotalMessages();
                            if(!fromInbox)
                                setOutbox();
                            momentaryLoadingNewMessages = false;
                            swipeContainer.setRefreshing(false);
                        }
                    });
                }

            }
        }, 1);
    }

    //Marking a message as read:
    private void markMessageRead(User_Message message, Integer index){
        // Tells the server the message is read and ignores the response, so the row is shown as
        // read at once whether or not the request succeeds.
        AuthedRequest request = new AuthedRequest();
        request.chooseItem(AuthedRequest.ItemType.User, PixabayUserManager.get().getUserID());
        request.chooseItem(AuthedRequest.ItemType.Message, message.getId());
        request.markMessageAsRead(new PixabayCompletionListener() {

            @Override
            public void onComplete(JSONObject response, PixabayError error) {

            }

        });
        // Re-reads the row by index, so the passed message is only used for its id; index must be
        // a valid position in mInboxArray.
        message = mInboxArray[index];
        message.setRead(true);
        mInboxArray[index] = message;
        // A fresh adapter is built so the row's read state is redrawn.
        mListViewAdapter = new MessageListView_Adapter(context, R.layout.message_cell, mInboxArray, 1);
        mListViewAdapter.setIsInbox(true);
        mMessagesListView.setAdapter(mListViewAdapter);

    }

    //Setting the message in reading window:
    private void showMessage(Integer position, Boolean isInbox){

        // position indexes the selected box's array directly, so the adapter must list rows in
        // array order.
        if(isInbox) {
            momentaryMessage = mInboxArray[position];
            // Answering is offered only for inbox messages, since a reply goes to the message's
            // sender.
            mReadAnswer.setVisibility(View.VISIBLE);
            if(!momentaryMessage.isRead()) {
                markMessageRead(momentaryMessage, position);
            }
        } else {
            momentaryMessage = mOutboxArray[position];
            mReadAnswer.setVisibility(View.INVISIBLE);
        }

       mReadUserName.setText(momentaryMessage.getUserName());
        //Image transformation with the help of Picasso Library:
        int size = ImageUtils.convertDpIntoPixels(this, 40);
        // A blank image URL falls back to the bundled placeholder avatar.
        if (momentaryMessage.getUserImage_URL().trim().length() != 0 && !StringUtils.isBlank(momentaryMessage.getUserImage_URL())) {
            // Loads the URL with its "250x250" part replaced by "48x48", then rounds and fits it
            // into the view.
            Picasso.with(this).load(momentaryMessage.getUserImage_URL().replace("250x250", "48x48"))
                    .transform(new RoundedImages(size, 0, false)).fit().into(mReadUserImage);
        } else {
            Picasso.with(this).load(R.drawable.avatar_dummie)
                    .transform(new RoundedImages(size, 0, false)).fit().into(mReadUserImage);
        }
       mReadSubject.setText(momentaryMessage.getSubject());
       mReadMessage.setText(momentaryMessage.getText());

        // Calculating Time:
        Date currentTime = new Date();
        Date commentPostedDate = momentaryMessage.getCreationDate();
        // Age in whole seconds. A date in the future gives a negative value and falls into the
        // first branch.
        Long duration = (currentTime.getTime() - commentPostedDate.getTime()) / 1000;
        // Examples: 90 s shows just now; 3000 s shows 50 minutes; 5000 s gives 1 hour and the
        // singular string; 200000 s gives 2 days; 259200 s or more shows the date.
        if (duration < 60 * 2) { // less than 2 mins
            mReadDate.setText(R.string.t_time_justnow);
        } else if (duration < 60 * 60) { // less than 1 hour
            int minutes = (int) (duration / 60);
            mReadDate.setText(getResources().getString(R.string.t_time_minutes, minutes));
        } else if (duration < 24 * 60 * 60) { // less than 1 day
            int hours = (int) (duration / 60 / 60);
            if (hours == 1) {
                mReadDate.setText(R.string.t_time_hour);
            } else
                mReadDate.setText(getResources().getString(R.string.t_time_hours, hours));
        } else if (duration < 3*24*60 * 60) { // less than 3 days
            int days = (int) (duration / 60 / 60/ 24);
            if (days == 1) {
                mReadDate.setText(R.string.t_time_day);
            } else
                mReadDate.setText(getResources().getString(R.string.t_time_days, days));
        } else {
            // Older messages show an absolute day.month.year date in the device's default time
            // zone.
            SimpleDateFormat simpler = new SimpleDateFormat("dd.MM.yyyy");
            String dateOfPosting = simpler.format(commentPostedDate);
            mReadDate.setText(dateOfPosting);
        }

        // Recording READ_MESSAGE makes the next back press close this panel rather than the
        // activity.
        mReadMessageContainer.setVisibility(View.VISIBLE);
        mWindowVisible = Visiblewindow.READ_MESSAGE;
    }


    //### PUBLIC FUNCTIONS... ###

    //Switching Inbox/Outbox Method:
    public void switching(View v){
        // Any view other than the inbox button selects the outbox.
        if(v.getId() == mInbox.getId()){
            setInbox();
        } else {
            setOutbox();
        }
    }

    /**
     * Updates the tab indicators and text styles, then shows mInboxArray in a new adapter.
     */
    private void setInbox(){
        mInboxSelected = true;
        mInboxOn.setVisibility(View.VISIBLE);
        mInboxOff.setVisibility(View.INVISIBLE);
        mOutboxOn.setVisibility(View.INVISIBLE);
        mOutboxOff.setVisibility(View.VISIBLE);
        mOutbox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light));
        mOutbox.setTypeface(null, Typeface.NORMAL);
        mInbox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        mInbox.setTypeface(null, Typeface.BOLD);

        mLastScrollState = -1;
        mListViewAdapter = new MessageListView_Adapter(this, R.layout.message_cell, mInboxArray, 1);
        mListViewAdapter.setIsInbox(true);
        mMessagesListView.setAdapter(mListViewAdapter);
        // Replaces the item listener with one that always reports the inbox, tied to the adapter
        // just set.
        mMessagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMessage(position, true);
            }
        });
    }

    /**
     * Outbox counterpart of setInbox, showing mOutboxArray.
     */
    private void setOutbox(){
        mInboxSelected = false;
        mInboxOn.setVisibility(View.INVISIBLE);
        mInboxOff.setVisibility(View.VISIBLE);
        mOutboxOn.setVisibility(View.VISIBLE);
        mOutboxOff.setVisibility(View.INVISIBLE);
        mOutbox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        mOutbox.setTypeface(null, Typeface.BOLD);
        mInbox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light));
        mInbox.setTypeface(null, Typeface.NORMAL);

        mLastScrollState = -1;
        mListViewAdapter = new MessageListView_Adapter(this, R.layout.message_cell, mOutboxArray, 2);
        mListViewAdapter.setIsInbox(false);
        mMessagesListView.setAdapter(mListViewAdapter);
        // Always reports the outbox, matching the adapter just set.
        mMessagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMessage(position, false);
            }
        });
    }

    //Answer Message with button:
    public void answerMessage(View v){
        // Requires a message in the read panel; the recipient label and subject are built from its
        // sender and subject.
        String to = getString(R.string.t_replyto) + momentaryMessage.getUserName();
        String subject = getString(R.string.t_subject_prefix) + momentaryMessage.getSubject();

        mNewTo.setText(to);
        mNewSubject.setText(subject);
        // The body is cleared each time, so a reply never reuses earlier text.
        mNewMessage.setText("");
        mNewMessagesContainer.setVisibility(View.VISIBLE);
        mWindowVisible = Visiblewindow.ANSWER_MESSAGE;
        // The keyboard is shown only when the body field actually takes focus.
        if (mNewMessage.requestFocus()) {
            showSoftKeyboard(mNewMessage);
        }
    }

    //Delete a Message in Inbox/Outbox:
    public void deleteMessage(View v){

        // Asks for confirmation first; only the positive button sends the delete request.
        new AlertDialog.Builder(this).setTitle(R.string.t_delete).setMessage(R.string.t_realy_delete)
                .setPositiveButton(R.string.t_accept_delete,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AuthedRequest request = new AuthedRequest();
                                request.chooseItem(AuthedRequest.ItemType.User, PixabayUserManager.get().getUserID());
                                // Sends the delete for the message open in the read panel.
                                request.chooseItem(AuthedRequest.ItemType.Message, momentaryMessage.getId());
                                request.deleteMessage(new PixabayCompletionListener() {

                                    @Override
                                    public void onComplete(JSONObject response, PixabayError error) {

                                        // On error the local arrays are left unchanged.
                                        if (error != null) {
                                            new ErrorToast(error, MessagesActivity.this).show();
                                            return;
                                        }
                                        User_Message[] temporaryArray;
                                        boolean messageFound = false;
                                        if (mInboxSelected) {
                                            temporaryArray = mInboxArray;
                                            // Copies all rows except the one with the deleted id
                                            // into an array one shorter, shifting later rows down.
                                            // E.g. ids [7,9,4] minus 9 gives [7,4]; minus 4, the
                                            // last row, is never compared and simply drops off,
                                            // giving [7,9].
                                            mInboxArray = new User_Message[mInboxArray.length - 1];
                                            for (int j = 0; j < mInboxArray.length; j++) {
                                                if (messageFound) {
                                                    mInboxArray[j] = temporaryArray[j + 1];
                                                } else {
                                                    if (temporaryArray[j].getId() == momentaryMessage.getId()) {
                                                        messageFound = true;
                                                        mInboxArray[j] = temporaryArray[j + 1];
                                                    } else {
                                                        mInboxArray[j] = temporaryArray[j];
                                                    }
                                                }
                                            }
                                        } else {
                                            temporaryArray = mOutboxArray;
                                            // Same removal for the outbox array.
                                            mOutboxArray = new User_Message[mOutboxArray.length - 1];
                                            for (int j = 0; j < mOutboxArray.length; j++) {
                                                if (messageFound) {
                                                    mOutboxArray[j] = temporaryArray[j + 1];
                                                } else {
                                                    if (temporaryArray[j].getId() == momentaryMessage.getId()) {
                                                        messageFound = true;
                                                        mOutboxArray[j] = temporaryArray[j + 1];
                                                    } else {
                                                        mOutboxArray[j] = temporaryArray[j];
                                                    }
                                                }
                                            }
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final int index = mMessagesListView.getFirstVisiblePosition();
                                                View v = mMessagesListView.getChildAt(0);
                                                final int top = (v == null) ? 0 : (v.getTop() - mMessagesListView.getPaddingTop());

                                                // Reads the selection when the reply arrives.
                                                // Decrementing the total keeps the scroll listener's
                                                // comparison with the shorter array in step, and the
                                                // shortened length makes the next page skip rows
                                                // already held.
                                                if (mInboxSelected) {
                                                    mListViewAdapter = new MessageListView_Adapter(context, R.layout.message_cell, mInboxArray, 1);
                                                    mListViewAdapter.setIsInbox(true);
                                                    mMessagesListView.setAdapter(mListViewAdapter);
                                                    mAmoutInboxMessages--;
                                                    mMessagesListView.setSelectionFromTop(index, top);
                                                } else {
                                                    mListViewAdapter = new MessageListView_Adapter(context, R.layout.message_cell, mOutboxArray, 2);
                                                    mListViewAdapter.setIsInbox(false);
                                                    mMessagesListView.setAdapter(mListViewAdapter);
                                                    mAmoutOutboxMessages--;
                                                    mMessagesListView.setSelectionFromTop(index, top);
                                                }

                                                // Cleared only here because the callback above still
                                                // needs the message's id after the panel has closed.
                                                momentaryMessage = null;

                                            }
                                        });
                                    }

                                });
                                // The panel closes as soon as the request is sent, without waiting
                                // for the server's answer.
                                mReadMessageContainer.setVisibility(View.INVISIBLE);
                                mWindowVisible = Visiblewindow.NOTHING;
                            }

                        })
                .setNegativeButton(R.string.t_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    // Button Cancel is active while writing a Reply Message:
    public void cancelMessageWriting(View v){
        // Hides the keyboard and the reply form; the read panel underneath stays visible, so the
        // state returns to READ_MESSAGE.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNewMessage.getWindowToken(), 0);
        mNewMessagesContainer.setVisibility(View.INVISIBLE);
        mWindowVisible = Visiblewindow.READ_MESSAGE;
    }

    // Sending a message with button:
    public void sendMessage(View v){

        // Subject and body must be non-empty; text made only of spaces still passes.
        if(String.valueOf(mNewSubject.getText()).equals("")){
            Toast.makeText(getApplicationContext(), R.string.t_nosubject, Toast.LENGTH_SHORT).show();
        } else if(String.valueOf(mNewMessage.getText()).equals("")){
            Toast.makeText(getApplicationContext(), R.string.t_nomessage, Toast.LENGTH_SHORT).show();
        } else {
            String subject = mNewSubject.getText().toString();
            String message = mNewMessage.getText().toString();
            // Replies go to the sender of the open message, taken from momentaryMessage.
            Integer to = momentaryMessage.getUser_ID();

            AuthedRequest request = new AuthedRequest();
            request.chooseItem(AuthedRequest.ItemType.User, to);
            // Sends asynchronously; the form closes below right away, and the outcome is shown
            // later as a toast on the UI thread.
            request.postMessage(subject, message, new AuthedRequest.PostMessageListener() {
                @Override
                public void onComplete(final Boolean success, Long identifier, Long created, PixabayError error) {

                    if (error != null) {
                        new ErrorToast(error, MessagesActivity.this).show();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(success){
                                Toast.makeText(MessagesActivity.this, R.string.message_sent, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MessagesActivity.this, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mNewMessage.getWindowToken(), 0);
            mNewMessagesContainer.setVisibility(View.INVISIBLE);
            mWindowVisible = Visiblewindow.READ_MESSAGE;
        }

    }

    /**
     * On-screen back button; each press closes one layer: reply form, then read panel, then the
     * activity.
     */
    public void backPressed(View v){
        if(mWindowVisible == Visiblewindow.NOTHING){
            finish();
        } else if(mWindowVisible == Visiblewindow.READ_MESSAGE){
            mReadMessageContainer.setVisibility(View.INVISIBLE);
            mWindowVisible = Visiblewindow.NOTHING;
            momentaryMessage = null;
        } else if (mWindowVisible == Visiblewindow.ANSWER_MESSAGE){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mNewMessage.getWindowToken(), 0);
            mNewMessagesContainer.setVisibility(View.INVISIBLE);
            mWindowVisible = Visiblewindow.READ_MESSAGE;
        }
    }

    /**
     * System back uses the same steps as backPressed, so the two must be changed together.
     */
    @Override
    public void onBackPressed() {
        if(mWindowVisible == Visiblewindow.NOTHING){
            finish();
        } else if(mWindowVisible == Visiblewindow.READ_MESSAGE){
            mReadMessageContainer.setVisibility(View.INVISIBLE);
            mWindowVisible = Visiblewindow.NOTHING;
            momentaryMessage = null;
        } else if (mWindowVisible == Visiblewindow.ANSWER_MESSAGE){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mNewMessage.getWindowToken(), 0);
            mNewMessagesContainer.setVisibility(View.INVISIBLE);
            mWindowVisible = Visiblewindow.READ_MESSAGE;
        }

    }
}
