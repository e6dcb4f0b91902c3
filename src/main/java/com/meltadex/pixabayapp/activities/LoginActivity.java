/*
 * Runs the sign-in and sign-up screen, which offers name-and-password login and registration,
 * Google Sign-In, and a Facebook OAuth page shown in an embedded WebView. Each action button first
 * dims itself and shows a progress bar and blocker image through disableFurtherTapping, then
 * starts an asynchronous request whose callback hops to the UI thread. That callback either
 * restores the buttons through enableFurtherTapping or stores the returned username, user ID,
 * token and login time in the user manager and closes the screen. The state field carries "login"
 * or "register" from the Google buttons, across the sign-in activity round trip, into
 * performSendGoogleToken. Two tab buttons swap the login and register forms through switching.
 */
package com.meltadex.pixabayapp.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayCompletionListener;
import com.meltadex.pixabayapp.api.PixabayError;
import com.meltadex.pixabayapp.api.PixabayLoginRequest;
import com.meltadex.pixabayapp.api.PixabayRegisterRequest;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.api.RegistrationCompletionListener;
import com.meltadex.pixabayapp.network.OAuth2APICall;
import com.meltadex.pixabayapp.util.SettingsManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connection-failure callback because onCreate passes this activity as the failure
 * listener to enableAutoManage.
 */
public class LoginActivity extends PixabayActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * On/off image pairs for the two tabs; setLogin and setRegister keep exactly one image of each
     * pair visible.
     */
    private ImageView mLoginOn, mLoginOff, mRegisterOn, mRegisterOff;
    private EditText mLoginName, mLoginPassword, mRegisterName, mRegisterEmail, mRegisterPassword;
    private Button mLoginBtn, mLoginFacebookBtn, mLoginGoogleBtn, mRegisterBtn, mRegisterFacebookBtn, mRegisterGoogleBtn, mSwitchLoginBtn, mSwitchRegisterBtn;
    private RelativeLayout mMainLayout;
    private ScrollView mScrollView;
    private ProgressBar mProgressBar;
    private ImageView mBlockerImageView;
    private WebView mWebView;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set to "login" or "register" by the Google buttons just before the sign-in intent starts,
     * and read later in performSendGoogleToken when the result comes back.
     */
    private String state;
    /**
     * Read from the http.agent system property in initViews; System.getProperty returns null when
     * that property is unset.
     */
    private String mUserAgent;
    private static final boolean DEBUG = false;
    /**
     * Request code shared by both startActivityForResult calls and the check in onActivityResult;
     * any int works as long as all three use the same one.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Is invoked, when the 3rd party authentication succeeded or not.
     */
    private PixabayCompletionListener mThirdPartyAuthenticationListener = new PixabayCompletionListener() {
        @Override
        public void onComplete(JSONObject result, final PixabayError error) {
            // Callers must pass a non-null error object, because a null message inside it marks
            // success here, unlike the other callbacks in this class, which test error == null.
            if (error.getErrorMessage() != null) {
                // Toasts must be shown on the UI thread, so the message is posted there whatever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            final String username;
            final String token;
            final Integer userId;

            // All three keys must be present with usable types; a missing key, or a user_id of
            // "abc", throws JSONException and nothing is stored.
            try {
                username = result.getString("username");
                token = result.getString("token");
                userId = result.getInt("user_id");
            } catch (final JSONException jsonException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, jsonException.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            // Set user settings and go (back) to the main application.
            PixabayUserManager.get().setUsername(username);
            PixabayUserManager.get().setUserID(userId);
            PixabayUserManager.get().setToken(token);
            // uptimeMillis counts milliseconds since boot and excludes deep sleep, so this login
            // time can only be compared with other uptime readings from the same boot.
            PixabayUserManager.get().setLoginTimestamp(SystemClock.uptimeMillis());
            // This listener does not close the activity; the WebView redirect handler calls finish
            // right after it.
            PixabayUserManager.get().greet(LoginActivity.this);
        }
    };

    /**
     * The order is required: setContentView must come before initViews so findViewById has a
     * layout to search, and initViews must come before addFunctionality, which attaches listeners
     * to the buttons it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation comes from a boolean resource, which can take different values per
        // configuration qualifier.
        if (getResources().getBoolean(R.bool.use_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }
        setContentView(R.layout.activity_login);
        initViews();
        addFunctionality();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    protected void initViews() {
        // The superclass setup runs first; then every view field used by the rest of the class is
        // looked up.
        super.initViews();
        mMainLayout = findViewById(R.id.main_layout);
        mWebView = findViewById(R.id.loginactivity_webview);
        mLoginOn = findViewById(R.id.radiogroup_login_on_login_IV);
        mLoginOff = findViewById(R.id.radiogroup_login_off_login_IV);
        mRegisterOn = findViewById(R.id.radiogroup_register_on_login_IV);
        mRegisterOff = findViewById(R.id.radiogroup_register_off_login_IV);
        mLoginName = findViewById(R.id.usernamelogin_login_ET);
        mLoginPassword = findViewById(R.id.passwordlogin_login_ET);
        mRegisterName = findViewById(R.id.usernameregister_login_ET);
        mRegisterEmail = findViewById(R.id.emailregister_login_ET);
        mRegisterPassword = findViewById(R.id.passwordregister_login_ET);
        mSwitchLoginBtn = findViewById(R.id.loginswitch_login_btn);
        mSwitchRegisterBtn = findViewById(R.id.registerswitch_login_btn);
        mScrollView = findViewById(R.id.scroll_login_SV);
        mProgressBar = findViewById(R.id.progressBar);
        mLoginBtn = findViewById(R.id.login_login_btn);
        mLoginFacebookBtn = findViewById(R.id.facebooklogin_login_btn);
        mLoginGoogleBtn = findViewById(R.id.googlelogin_login_btn);
        mRegisterBtn = findViewById(R.id.register_login_btn);
        mRegisterFacebookBtn = findViewById(R.id.facebookregister_login_btn);
        mRegisterGoogleBtn = findViewById(R.id.googleregister_login_btn);
        mBlockerImageView = findViewById(R.id.login_blocker_IV);

        mUserAgent = System.getProperty("http.agent");

        // Highlights the login tab at start; this must come after the switch buttons are found,
        // because setLogin styles them.
        setLogin();
    }

    /**
     * Both tab buttons share one handler, which tells them apart by id. Each action button dims
     * itself and shows the blocker before its request starts, so the path handling the outcome
     * must call enableFurtherTapping.
     */
    private void addFunctionality() {
        View.OnClickListener switchHandler = new View.OnClickListener() {
            public void onClick(View v) {
                switching(v);
            }
        };
        mSwitchLoginBtn.setOnClickListener(switchHandler);
        mSwitchRegisterBtn.setOnClickListener(switchHandler);

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableFurtherTapping(view);
                login(view);
            }
        });
        mLoginFacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableFurtherTapping(view);
                login_facebook();
            }
        });
        mLoginGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableFurtherTapping(view);
                login_google();
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableFurtherTapping(view);
                register(view);
            }
        });
        mRegisterFacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableFurtherTapping(view);
                register_facebook();
            }
        });
        mRegisterGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableFurtherTapping(view);
                register_google();
            }
        });
    }

    /**
     * The view scrolls back to the top on each switch. Any view other than the login switch
     * selects the register form.
     */
    private void switching(View v) {
        mScrollView.scrollTo(0, 0);
        LinearLayout containerlogin = findViewById(R.id.containerlogin_login_LL);
        LinearLayout containerregister = findViewById(R.id.containerregister_login_LL);
        if (v.getId() == mSwitchLoginBtn.getId()) {
            setLogin();
            containerlogin.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE leaves the hidden form in the layout, so the scroll area
            // keeps its size when the tabs swap.
            containerregister.setVisibility(View.INVISIBLE);
        } else {
            setRegister();
            containerlogin.setVisibility(View.INVISIBLE);
            containerregister.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If validation fails, no request is sent, so the buttons are restored at once. Otherwise the
     * request runs asynchronously and its callback restores them.
     */
    private void login(View v) {
        if (loginFieldsTest(v)) {
            String username = String.valueOf(mLoginName.getText());
            String password = String.valueOf(mLoginPassword.getText());
            new PixabayLoginRequest(username, password).perform(new PixabayCompletionListener() {
                @Override
                public void onComplete(JSONObject result, final PixabayError error) {
                    // Token, user ID and name are read from the user manager before the error is
                    // checked. On success they are written back together with a new login time and
                    // a logout time of 0.
                    String preparedToken = PixabayUserManager.get().getToken();
                    Integer preparedUserId = PixabayUserManager.get().getUserID();
                    String preparedUserName = PixabayUserManager.get().getUsername();
                    if (error == null) {
                        PixabayUserManager.get().setToken(preparedToken);
                        PixabayUserManager.get().setUsername(preparedUserName);
                        PixabayUserManager.get().setUserID(preparedUserId);
                        PixabayUserManager.get().setLoginTimestamp(SystemClock.uptimeMillis());
                        PixabayUserManager.get().setLogoutTimestamp(0l);
                        PixabayUserManager.get().greet(LoginActivity.this);
                    }
                    // Calling handler in UI-Thread to propagate the success to the user and return to the previous activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), String.format("Login failed: %s", error.toString()), Toast.LENGTH_SHORT).show();
                            }
                            enableFurtherTapping();
                        }
                    });
                }
            });
        } else {
            enableFurtherTapping();
        }
    }

    private void register(View v) {
        if (registerFieldsTest(v)) {
            String username = String.valueOf(mRegisterName.getText());
            String password = String.valueOf(mRegisterPassword.getText());
            String email = String.valueOf(mRegisterEmail.getText());
            // The language sent with the registration comes from a string resource, so it follows
            // the app's resource locale.
            String language = getString(R.string.registration_successful_language);

            new PixabayRegisterRequest(username, email, password, language).perform(new RegistrationCompletionListener() {
                @Override
                public void onComplete(final String username, final String response, final PixabayError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // One dialog serves both outcomes with the same title resource; only
                            // the message differs. Dismissing it leaves the user on this screen.
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setTitle(R.string.registration_successful_title)
                                    .setNeutralButton(R.string.registration_successful_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // When the user presses OK, the dialog vanishes.
                                        }
                                    });
                            String message;
                            if (error != null) {
                                message = String.format(getString(R.string.t_registration_failed), error.toString());
                            } else {
                                // Formats the username passed back by the callback, not the text
                                // still in the form field.
                                message = String.format(getString(R.string.registration_successful_message), username);
                            }

                            builder.setMessage(message);
                            builder.show();

                            enableFurtherTapping();
                        }
                    });
                }
            });
        } else {
            enableFurtherTapping();
        }
    }

    private void login_facebook() {
        // Opens the provider's OAuth dialog in the embedded WebView with a login marker in the
        // state parameter. The redirect back is caught by the WebViewClient set in showWebView.
        showWebView("Facebook", "https://www.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https%3A%2F%2Fimagehub.example%2Faccounts%2Fauth%2Ffacebook%2F&scope=email&state=login%7Capp%7CYOUR_APP_STATE_SECRET");
    }

    private void login_google() {
        // state must be set before the intent is launched, because the result is handled later in
        // onActivityResult.
        state = "login";
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void register_facebook() {
        // In String.format each %% becomes a single %, which keeps the URL's percent-encoding
        // intact, and %s receives the default locale's language code. With German as the default,
        // the state ends in %7Cde.
        showWebView("Facebook", String.format("https://www.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https%%3A%%2F%%2Fimagehub.example%%2Faccounts%%2Fauth%%2Ffacebook%%2F&scope=email&state=register%%7Capp%%7CYOUR_APP_STATE_SECRET%%7C%s", Locale.getDefault().getLanguage()));
    }

    private void register_google() {
        state = "register";
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Google sign-in results are handled here; other request codes go through the
        // superclass call alone.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * A failed sign-in and a successful one without an ID token give the same error toast and
     * restore the buttons. Only a present ID token is sent on to the server.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct.getIdToken() == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_google), Toast.LENGTH_SHORT).show();
                enableFurtherTapping();
            } else {
                performSendGoogleToken(acct.getIdToken());
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_google), Toast.LENGTH_SHORT).show();
            enableFurtherTapping();
        }
    }

    /**
     * Sends the Google ID token together with the state chosen by the tapped button. The JSON
     * handling on success matches the third-party listener: username, token and user_id must all
     * parse, or the error toast is shown and the buttons are restored.
     */
    private void performSendGoogleToken(String token) {
        AuthedRequest request = new AuthedRequest();
        request.chooseItemValues(AuthedRequest.ItemType.Token, token);
        request.chooseItemValues(AuthedRequest.ItemType.State, state);
        request.performSendGoogleToken(new PixabayCompletionListener() {
            @Override
            public void onComplete(JSONObject result, PixabayError error) {
                if (error != null) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableFurtherTapping();
                            Toast.makeText(getApplicationContext(), getString(R.string.error_google), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                final String username;
                final String token;
                final Integer userId;

                try {
                    username = result.getString("username");
                    token = result.getString("token");
                    userId = result.getInt("user_id");
                } catch (JSONException jsonException) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableFurtherTapping();
                            Toast.makeText(getApplicationContext(), getString(R.string.error_google), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Storing the credentials, greeting and closing all happen inside one try, so a
                // failure in any step shows the same Google error toast.
                try {
                    // Set user settings and go (back) to the main application.
                    PixabayUserManager.get().setUsername(username);
                    PixabayUserManager.get().setUserID(userId);
                    PixabayUserManager.get().setToken(token);
                    PixabayUserManager.get().setLoginTimestamp(SystemClock.uptimeMillis());
                    PixabayUserManager.get().greet(LoginActivity.this);
                    finish();
                } catch (Exception ex) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_google), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Called by the auto-managed client when its connection to Google Play services fails; it
     * shows a short toast and logs the connection result.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getApplicationContext(), "BLA3", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView(String provider, String urlString) {
        // Cookies are cleared first so the provider page does not start with cookies from an
        // earlier session. LOLLIPOP is API 21 and the test is strict, so API 21 itself takes the
        // older CookieSyncManager branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }

        // bringToFront draws the WebView above the form and the blocker image.
        mWebView.setVisibility(View.VISIBLE);
        mWebView.bringToFront();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // A server address in the settings takes the place of the site in the callback address.
        if (SettingsManager.get().getServerAddress() != null)
            urlString = urlString.replace("https%3A%2F%2Fimagehub.example", Uri.encode(SettingsManager.get().getServerAddress()));
        // Pages other than Facebook get a fixed user-agent string; the Facebook page keeps the
        // WebView default.
        if (!provider.equals("Facebook"))
            mWebView.getSettings().setUserAgentString("Mozilla/5.0 Google");
        mWebView.loadUrl(urlString);
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                 /*
                 This method gets called when the login page of the social network redirects to the Pixabay URL, with
                 the access code appended at the end. We inspect the redirect URL for this and call the Pixabay API with it.
                 */
                if (url.contains("code=")) {
                    // Do API call. After it has been finished, the third party
                    // authentication listener receives the result.
                    new OAuth2APICall(url).perform(new PixabayCompletionListener() {
                        @Override
                        public void onComplete(JSONObject result, PixabayError e) {
                            // The activity finishes after the shared listener runs, whether
                            // authentication succeeded or failed.
                            mThirdPartyAuthenticationListener.onComplete(result, e);
                            finish();
                        }
                    });

                    return true;
                } else {
                    // Any other URL is loaded into this same view instead of an external browser.
                    view.loadUrl(url);
                    return false;
                }
            }

            // Runs after every page load, so the progress bar hides once the first provider page
            // appears.
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the text between "code=" and the next '&'. For "...?code=abc&state=x" it returns
     * "abc". If there is no "code=", indexing parts[1] throws ArrayIndexOutOfBoundsException.
     */
    private String extractCode(String url) {
        // When "code=" occurs more than once, parts[1] holds only the text between the first and
        // second occurrence, and that text is cut at its first '&'.
        String[] parts = url.split("code=");
        parts = parts[1].split("&");
        return parts[0];
    }

    /**
     * The alpha change is only visual and the button stays clickable; a null view skips it. The
     * progress bar and blocker image are shown in every case.
     */
    private void disableFurtherTapping(View v) {
        if (v != null)
            v.setAlpha(.5f);

        mProgressBar.setVisibility(View.VISIBLE);
        mBlockerImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Every action button is reset to full opacity because this method is not told which one was
     * dimmed.
     */
    private void enableFurtherTapping() {
        mLoginBtn.setAlpha(1f);
        mLoginFacebookBtn.setAlpha(1f);
        mLoginGoogleBtn.setAlpha(1f);
        mRegisterBtn.setAlpha(1f);
        mRegisterFacebookBtn.setAlpha(1f);
        mRegisterGoogleBtn.setAlpha(1f);
        mProgressBar.setVisibility(View.GONE);
        mBlockerImageView.setVisibility(View.GONE);
    }

    /**
     * The keyboard is hidden through the tapped view's window token before the check. Name is
     * checked before password, so only the first empty field gets a toast. Only an empty string is
     * rejected; a name of "  " passes.
     */
    private boolean loginFieldsTest(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (String.valueOf(mLoginName.getText()).equals("")) {
            Toast.makeText(getApplicationContext(), R.string.t_noName, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (String.valueOf(mLoginPassword.getText()).equals("")) {
            Toast.makeText(getApplicationContext(), R.string.t_noPassword, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Same rules as loginFieldsTest, checked in the order name, email, password, with a toast for
     * the first empty field only.
     */
    private boolean registerFieldsTest(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (String.valueOf(mRegisterName.getText()).equals("")) {
            Toast.makeText(getApplicationContext(), R.string.t_noName, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (String.valueOf(mRegisterEmail.getText()).equals("")) {
            Toast.makeText(getApplicationContext(), R.string.t_noEmail, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (String.valueOf(mRegisterPassword.getText()).equals("")) {
            Toast.makeText(getApplicationContext(), R.string.t_noPassword, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The selected tab is drawn bold in grey, and the other one normal in grey_light; setRegister
     * applies the reverse.
     */
    private void setLogin() {
        mLoginOn.setVisibility(View.VISIBLE);
        mLoginOff.setVisibility(View.INVISIBLE);
        mRegisterOn.setVisibility(View.INVISIBLE);
        mRegisterOff.setVisibility(View.VISIBLE);
        mSwitchRegisterBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light));
        mSwitchRegisterBtn.setTypeface(null, Typeface.NORMAL);
        mSwitchLoginBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        mSwitchLoginBtn.setTypeface(null, Typeface.BOLD);
    }

    private void setRegister() {
        mLoginOn.setVisibility(View.INVISIBLE);
        mLoginOff.setVisibility(View.VISIBLE);
        mRegisterOn.setVisibility(View.VISIBLE);
        mRegisterOff.setVisibility(View.INVISIBLE);
        mSwitchRegisterBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        mSwitchRegisterBtn.setTypeface(null, Typeface.BOLD);
        mSwitchLoginBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light));
        mSwitchLoginBtn.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Takes a View parameter, the signature layout XML onClick handlers need. While the WebView is
     * open, it closes the provider page and restores the buttons without leaving the screen;
     * otherwise the activity finishes.
     */
    public void backPressed(View v) {
        if (mWebView.getVisibility() == View.VISIBLE) {
            mWebView.loadUrl("");
            mWebView.setVisibility(View.GONE);
            enableFurtherTapping();
        } else {
            finish();
        }
    }

    /**
     * Same logic as backPressed. The superclass is not called, so back never closes the screen
     * while the WebView is showing.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.getVisibility() == View.VISIBLE) {
            mWebView.loadUrl("");
            mWebView.setVisibility(View.GONE);
            enableFurtherTapping();
        } else {
            finish();
        }
    }

}
