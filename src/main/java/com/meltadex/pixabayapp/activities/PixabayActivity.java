/*
 * Holds what the app's screens share: connectivity hooks, the menu, keyboard helpers and the
 * unread messages badge. A receiver, live between onResume and onPause, compares the online flag
 * stored in NetworkUtils with a fresh check and stores the new value. Only when the state flips
 * does it call onConnect or onDisconnect, which subclasses override. The menu and badge fields
 * stay null here, so subclasses assign them, and the helpers check the containers first.
 * updateUnreadMessages fetches the count through an AuthedRequest, keeps it in PixabayUserManager
 * and redraws the badge on the UI thread.
 */
package com.meltadex.pixabayapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabayUserInformation;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.util.ConnectivityListener;
import com.meltadex.pixabayapp.util.NetworkUtils;

/**
 * Base of the app's screens: the shared menu, the unread messages badge, the keyboard helpers and
 * the connectivity callbacks. Subclasses set their content view and call initViews themselves.
 */
public class PixabayActivity extends AppCompatActivity implements ConnectivityListener {

    protected TextView mUnreadMessages;
    protected FrameLayout mUnreadMessagesFrameLayout;
    protected LinearLayout mMenuContainer;

    /**
     * Keeps NetworkUtils' online flag current and reports the changes to the screen.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The old flag is read before setOnline overwrites it. In the other order both values
            // would be equal and no hook would ever fire.
            final boolean wasOnline = NetworkUtils.get().isOnline();
            final boolean isOnline = NetworkUtils.get().checkConnectivity();
            NetworkUtils.get().setOnline(isOnline);
            // A repeated broadcast with an unchanged state calls neither hook.
            if (isOnline && !wasOnline) {
                onConnect();
            } else if (!isOnline && wasOnline) {
                onDisconnect();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so just the foreground screen reacts. onPause must
        // unregister this same instance.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    protected void initViews() {
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
    }

    /**
     * Takes a View so it can act as a click handler. The view is not used, so null is accepted.
     */
    public void menuClose(View view) {
        if (mMenuContainer != null) {
            mMenuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on the screen outside of any control closes the menu.
     */
    protected void registerHideMenuListener() {
        // The content root's listener gets only the taps that no child view consumes.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClose(null);
            }
        });
    }

    protected void loginRequired() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    protected void connectionRequired() {
        Toast.makeText(this, R.string.t_connection_required, Toast.LENGTH_SHORT).show();
    }

    protected void showSoftKeyboard(View view) {
        // showSoftInput acts on the focused view, so focus is requested first.
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideKeyboardIfNotEditing() {
        // The keyboard stays up while an EditText holds focus. Otherwise it is hidden through the
        // decor view's window token.
        if (!(getCurrentFocus() instanceof EditText)) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Asks the server for the user's unread messages and shows their number in the badge.
     */
    protected void updateUnreadMessages() {
        // When signed out, the count is reset to 0 and the badge hidden without any request.
        if (!PixabayUserManager.get().isLoggedIn()) {
            PixabayUserManager.get().setUnreadMessages(0);
            showUnreadMessages(false);
            return;
        }
        AuthedRequest request = new AuthedRequest();
        request.chooseItem(AuthedRequest.ItemType.User, PixabayUserManager.get().getUserID());
        request.getUserInformation(new AuthedRequest.UserInformationCompletionListener() {
            @Override
            public void onComplete(final PixabayUserInformation userInformation, PixabayError error) {
                // On an error, the stored count and the badge stay as they were.
                if (error != null) {
                    return;
                }
                PixabayUserManager.get().setUnreadMessages(userInformation.getNumberOfUnreadMessages());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUnreadMessages(true);
                    }
                });
            }
        });
    }

    protected void showUnreadMessages(boolean show) {
        if (mUnreadMessagesFrameLayout == null) {
            return;
        }
        final int unread = PixabayUserManager.get().getUnreadMessages();
        // Passing true still hides the badge when the count is 0.
        if (show && unread > 0) {
            mUnreadMessages.setText(String.valueOf(unread));
            mUnreadMessagesFrameLayout.setVisibility(View.VISIBLE);
        } else {
            mUnreadMessagesFrameLayout.setVisibility(View.GONE);
        }
    }
}
