/*
 * Lists the comments on one photo and lets the signed-in user add, edit or delete them. onCreate
 * reads the photo and author IDs from the intent, starts the first comment load and, when a user
 * is logged in, fetches that user's avatar. One input field serves two modes: a null
 * mEditedCommentID means sending posts a new comment, and a non-null ID means sending edits that
 * comment. Back cancels edit mode before it closes the screen. Each successful post, edit or
 * delete reloads the list, and on finish the change in comment count since the first load goes
 * back to the caller as the result.
 */
package com.meltadex.pixabayapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.adapters.MessageListView_Adapter;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.AuthedRequest.DeleteCommentCompletionListener;
import com.meltadex.pixabayapp.api.AuthedRequest.EditCommentCompletionListener;
import com.meltadex.pixabayapp.api.AuthedRequest.GetCommentsCompletionListener;
import com.meltadex.pixabayapp.api.AuthedRequest.ItemType;
import com.meltadex.pixabayapp.api.AuthedRequest.PostCommentCompletionListener;
import com.meltadex.pixabayapp.api.AuthedRequest.UserInformationCompletionListener;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabayUserInformation;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.util.ErrorToast;
import com.meltadex.pixabayapp.util.ImageUtils;
import com.meltadex.pixabayapp.util.RoundedImages;
import com.meltadex.pixabayapp.util.User_Message;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class CommentsActivity extends PixabayActivity {

	private static final String TAG = CommentsActivity.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Intent keys for the photo whose comments are shown and for that photo's author. The author
	 * ID decides which edit and delete choices a tap offers.
	 */
	public static final String EXTRA_PHOTO_ID = "photo_id", EXTRA_AUTHOR_ID = "author_id";
	/**
	 * Result key for the signed difference between the current comment count and the count from
	 * the first load.
	 */
	public static final String EXTRA_CHANGED_COMMENT = "changed_comments";
		
	private ListView mCommentsListView;
	private EditText mInput;
	private Button mAddEdit;
	private ImageButton mBackTop;
	private TextView mBackText;
	private ImageView mOwnUserAvatar;
	
	/**
	 * Both IDs stay -1 when the intent lacks the extra.
	 */
	private int mPhotoID, mAuthorID;
	private ArrayAdapter mListViewAdapter;
	
	/**
	 * Holds the comment tapped most recently, so the dialog button callbacks can act on it after
	 * the click handler returns.
	 */
	private User_Message mKlickedComment;
	/**
	 * True while the input holds a comment being edited. Both back handlers check it so they leave
	 * edit mode instead of closing the screen.
	 */
	private boolean mEditComment = false;
	/**
	 * Last value passed to allowCreating, so the button's alpha changes only when the allowed
	 * state flips.
	 */
	private boolean mLastAllow = false;
	
	/**
	 * ID of the comment being edited; null means addEdit posts a new comment instead.
	 */
	private Integer mEditedCommentID;
	private ProgressBar mLoading;
	
	/**
	 * mFirstComments stays null until the first load succeeds, while mNowComments starts at 0 and
	 * tracks the latest load.
	 */
	private Integer mFirstComments, mNowComments = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getResources().getBoolean(R.bool.use_landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		
		setContentView(R.layout.activity_comments);
		
		
		initViews();
		
		Intent i = getIntent();
		if (i != null) {
			mPhotoID = i.getIntExtra(EXTRA_PHOTO_ID, -1);
			mAuthorID = i.getIntExtra(EXTRA_AUTHOR_ID, -1);
		}
		
		// Passing true makes this load record the baseline count in mFirstComments.
		loadComments(true); //Start loading
		
		
		
		if (PixabayUserManager.get().isLoggedIn()) {
			AuthedRequest req = new AuthedRequest();
			req.chooseItem(ItemType.User,PixabayUserManager.get().getUserID());
			req.getUserInformation(new UserInformationCompletionListener() {
				@Override
				public void onComplete(PixabayUserInformation info, PixabayError err) {
					if (err == null) {
						if (info != null && info.getID() != null) {
							// Rewrites the size segment of the avatar URL so a smaller image is
							// requested.
							final String userImageURL = info.getUserImageURL().replace("250x250", "96x96");
							// The avatar views are updated only on the UI thread, inside this
							// runnable.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A blank URL falls back to the bundled placeholder avatar.
									// Both branches apply the same rounding transform and fit it
									// into the avatar view.
									if (userImageURL.trim().length() == 0 || StringUtils.isBlank(userImageURL)) {
										//No image
										
										Picasso.with(CommentsActivity.this).load(R.drawable.avatar_dummie)
										.transform(new RoundedImages(ImageUtils.convertDpIntoPixels(CommentsActivity.this, 32),0,false)) //No border!
								        .fit()
								        .into(mOwnUserAvatar);
									}
									else {
										
										Picasso.with(CommentsActivity.this)
												.load(userImageURL)
												.transform(new RoundedImages(ImageUtils.convertDpIntoPixels(CommentsActivity.this, 32),0,false)) //No border!
										        .fit()
										        .into(mOwnUserAvatar);
									}
									
								}
							});
							
						}
					}
					else {
						new ErrorToast(err, CommentsActivity.this).show();
					}
				}
			});
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Fetches the comments for mPhotoID and, on the UI thread, rebuilds the title, the adapter and
	 * the click listener from the new array. firstTime is true only for the initial call from
	 * onCreate.
	 */
	protected void loadComments(final Boolean firstTime) {
		AuthedRequest req = new AuthedRequest();
		req.chooseItem(ItemType.Photo, mPhotoID);
		req.getComments(new GetCommentsCompletionListener() {
			@Override
			public void onComplete(final User_Message[] receivedComments, PixabayError err) {
				if (err == null) {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (firstTime) {
								mFirstComments = receivedComments.length;
							}
							mNowComments =  receivedComments.length;
							
							// Title by count: 0 gives the "no comments" string and 1 gives the
							// singular string. Any other count is formatted into comments_title,
							// so for example 5 yields that string with 5 filled in.
							if (mNowComments == 0) {
								mBackText.setText(R.string.no_comments_title);
							}
							else if (mNowComments == 1) {
								mBackText.setText(R.string.comment_title);
							}
							else {
								mBackText.setText(getString(R.string.comments_title, mNowComments));
							}
							
							// Each load builds a new adapter over the fresh array, replacing the
							// previous adapter.
							mListViewAdapter = new MessageListView_Adapter(CommentsActivity.this, R.layout.comments_cell, receivedComments, 0);
							mCommentsListView.setAdapter(mListViewAdapter);
							mCommentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> parent, final View v, int position, long rowID) {
									// position indexes the array captured by this load, which is
									// the same array that backs the adapter.
									mKlickedComment = receivedComments[position];
									
									// The photo's author gets an edit/delete/cancel dialog on
									// their own comment and goes straight to the delete
									// confirmation on anyone else's.
									if (mAuthorID == PixabayUserManager.get().getUserID()) {
										if (mKlickedComment.getUser_ID() == PixabayUserManager.get().getUserID()) {
											new AlertDialog.Builder(CommentsActivity.this)
								    		.setTitle(R.string.t_modify_c)
								    		.setMessage(R.string.t_comment_action_choose)
								    		.setPositiveButton(
								    				R.string.t_edit_c, 
								    				new DialogInterface.OnClickListener(){
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															editComment(mKlickedComment);
														}
								    			
								    		})
								    		.setNeutralButton(R.string.t_delete_c, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													deleteAlert(mKlickedComment);
													
												}
											})
											.setNegativeButton(R.string.t_cancel, new DialogInterface.OnClickListener() {
	
												@Override
												public void onClick(DialogInterface dialog, int which) {
													//Nothing
												}
											})
								    		.show();
										}
										else {
											deleteAlert(mKlickedComment);
										}
										
									}
									else {
										// A user who is not the photo's author can only edit their
										// own comments; tapping another user's comment does
										// nothing.
										if (mKlickedComment.getUser_ID() == PixabayUserManager.get().getUserID()) {
											new AlertDialog.Builder(CommentsActivity.this)
								    		.setTitle(R.string.t_modify_c)
								    		.setMessage(R.string.t_relly_edit_comment)
								    		.setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener(){
														@Override
														public void onClick(DialogInterface dialog,int which) {
																editComment(mKlickedComment);
														}
								    			
								    		})
											.setNegativeButton(R.string.t_cancel, new DialogInterface.OnClickListener() {
	
												@Override
												public void onClick(DialogInterface dialog, int which) {
													//Nothing
												}
											})
								    		.show();
										}
									}
									

								}
							});
						}
					});

				}
				else {
					new ErrorToast(err, CommentsActivity.this).show();
				}
			}
		});
	}
	
	@Override
	protected void initViews() {
		// The superclass view setup runs first, then this screen's own views are looked up.
		super.initViews();
		
		mBackTop = findViewById(R.id.back_comments_ibtn);
		mBackText = findViewById(R.id.back_comments_TV);
		mLoading = findViewById(R.id.loading_comments_PB);
		mCommentsListView = findViewById(R.id.list_comments_LV);
		mInput = findViewById(R.id.input_comments_ET);
		mOwnUserAvatar = findViewById(R.id.comments_own_avatar_iv);
		
		mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Every text change re-checks whether the input may be sent and dims or restores
				// the send button to match.
				allowCreating(checkText(mInput.getText().toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});
		
		mInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               // The keyboard's send action submits exactly as the button does, and returning true
               // consumes the event.
               if (actionId == EditorInfo.IME_ACTION_SEND) {
            	   addEdit();
            	   return true;
               }
               return false;
            }
        });
		
		mAddEdit = findViewById(R.id.addedit_comments_btn);
		mAddEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addEdit();
			}
		});
	
	}
	
	/**
	 * Asks for confirmation; deleteComment runs only on "yes".
	 */
	private void deleteAlert(final User_Message comment) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.t_delete_comment_alert_title)
		.setMessage(R.string.t_really_delete_comment)
		.setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteComment(comment);
				
			}
		})
		.setNegativeButton(R.string.t_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Cancelled
			}
		}).show();
		
	}
	
	/**
	 * The request is scoped to the photo first and then to the comment. On success it leaves edit
	 * mode, in case the deleted comment was the one being edited, and reloads the list.
	 */
	private void deleteComment(User_Message comment) {
		AuthedRequest req = new AuthedRequest();
		req.chooseItem(ItemType.Photo, mPhotoID);
		req.chooseItem(ItemType.Comment, comment.getId());
		req.deleteComment(new DeleteCommentCompletionListener() {
	        public void onComplete(Boolean success, Long commentId, PixabayError err) {
	        	if (err == null) {
	        		runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mInput.setText("");
		        			mEditedCommentID = null;
		        			mEditComment = false;
		        			mAddEdit.setText(R.string.t_write_comment);
		        			mAddEdit.setHint(R.string.t_write_comment);
		        			mAddEdit.setAlpha(0.5f);
		        			
		        			loadComments(false);
							
						}
	        			
	        		});
	        		
	        		
	        		
	        	}
	        	else {
	        		new ErrorToast(err,CommentsActivity.this).show();
	        	}
	        }
	    });
	}
	
	/**
	 * Switches the input to edit mode, fills it with the comment's subject and moves the cursor to
	 * the end. The soft keyboard opens only if the field actually gained focus.
	 */
	private void editComment(User_Message comment) {
		mEditComment = true;
		mAddEdit.setText(R.string.t_edit_comment);
		mAddEdit.setHint(R.string.t_change_comment);
		mEditedCommentID = comment.getId();
		mInput.setText(comment.getSubject());
		mInput.setSelection(mInput.length());
		//Focus
		if(mInput.requestFocus()) {
        	showSoftKeyboard(mInput);
        }
	}
	
	/**
	 * Returns false for empty or whitespace-only text; for example "  " trims to length 0 and is
	 * rejected.
	 */
	private Boolean checkText(String text) {
		Boolean allowed = true;
		if (text.isEmpty() || text.trim().length() == 0 || text.length() == 0) {
			allowed = false;
		}
		return allowed;
	}
	
	/**
	 * Sets alpha to 1 when sending is allowed and to 0.5 when it is not, but only on a change from
	 * mLastAllow.
	 */
	private void allowCreating(Boolean allow) {
		if (allow == true) {
			if (mLastAllow == false) {
				mAddEdit.setAlpha(1f);
			}
		}
		else {
			if (mLastAllow == true) {
				mAddEdit.setAlpha(0.5f);
			}
		}
		
		mLastAllow = allow;
	}
	
	/**
	 * Checks the input, then posts it or edits the comment in mEditedCommentID. Blank input only
	 * shows a toast and sends nothing.
	 */
	public void addEdit() {
		final String text = mInput.getText().toString();
		
		if (checkText(text)) {
			AuthedRequest req = new AuthedRequest();
			req.chooseItem(ItemType.Photo, mPhotoID);
			
			if (mEditedCommentID == null) {
				//Write new comment
				req.postComment(text, new PostCommentCompletionListener() {		
			        public void onComplete(Boolean success, Long commentId, Long replyToCommentId, PixabayError err) {
			        	if (err == null) {
			        		runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Clearing the input triggers the text watcher, which dims the
									// send button again.
									mInput.setText("");
									
									loadComments(false);
								}
			        			
			        		});
			        		
			        	}
			        	else {
			        		new ErrorToast(err,CommentsActivity.this).show();
			        	}
			        }
			    });
			}
			else {
				//Edit Comment
				req.editComment(mEditedCommentID, text, new EditCommentCompletionListener() {
			        public void onComplete(Boolean success, Long commentId, PixabayError err) {
			        	if (err == null) {
			        		runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mInput.setText("");
		        					// Resetting these fields returns the input to new-comment mode
		        					// before the list reloads.
		        					mEditedCommentID = null;
		        					mEditComment = false;
		        					mAddEdit.setText(R.string.t_write_comment);
		        					mAddEdit.setHint(R.string.t_write_comment);
		        					mAddEdit.setAlpha(0.5f);
		        					
		        					loadComments(false);
									
								}
			        			
			        		});
			        		
			        		
			        		
			        	}
			        	else {
			        		new ErrorToast(err,CommentsActivity.this).show();
			        	}
			        }
			    });
			}
			
			// The keyboard is hidden as soon as the request is issued, without waiting for its
			// result.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
		}
		else {
			Toast.makeText(this, R.string.t_no_comment, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Does the same thing as onBackPressed for a view-triggered back action: it leaves edit mode
	 * if active, otherwise it finishes.
	 */
	public void backPressed(View v) {
		if (mEditComment) {
			//Abort editing
			mEditComment = false;
			mEditedCommentID = null;
			mInput.setText("");
			mAddEdit.setText(R.string.t_write_comment);
			mAddEdit.setHint(R.string.t_write_comment);
			mAddEdit.setAlpha(0.5f);
		}
		else {
			finishActivity();
		}
	}
	
	@Override
    public void onBackPressed() {
		if (mEditComment) {
			//Abort editing
			mEditComment = false;
			mEditedCommentID = null;
			mInput.setText("");
			mAddEdit.setText(R.string.t_write_comment);
			mAddEdit.setHint(R.string.t_write_comment);
			mAddEdit.setAlpha(0.5f);
		}
		else {
			finishActivity();
		}
    }
	
	/**
	 * Hides the keyboard, stores the comment-count change as the RESULT_OK result and closes the
	 * screen.
	 */
	private void finishActivity() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
		
		//Report the change in the number of comments to the caller
		Intent i = new Intent();
		// For example, 3 comments at first load and 5 now gives +2. If the first load never
		// succeeded, mFirstComments is null and 0 is reported.
		if (mNowComments != null && mFirstComments != null) {
			i.putExtra(EXTRA_CHANGED_COMMENT, (mNowComments-mFirstComments));
		}
		else {
			i.putExtra(EXTRA_CHANGED_COMMENT, 0);
		}
		setResult(RESULT_OK, i);
		
		finish();
	}
	

}
