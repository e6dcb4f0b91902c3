/*
 * Exercises sign-in and registration through the Google and Facebook buttons of the login screen,
 * which is reached by a search and the results menu. A Google result is simulated by returning an
 * intent to the login screen whose idToken carries the given JSON claims as its middle part. A
 * Facebook result is simulated by reading the dialog URL loaded into the WebView and handing the
 * WebView client a redirect to the test server's callback with a code. Outcomes are read from the
 * latest toast, from the login screen finishing, and from PixabayUserManager. That manager's
 * session carries across steps, so a test logs out before signing in again. sServer is shared by
 * the class, and the error test swaps its answers and restarts it.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.meltadex.pixabayapp.activities.LoginActivity;
import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.util.SettingsManager;
import com.meltadex.standin.ImageServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SocialLoginTest extends AppTestCase {

    private static LoginActivity openLoginScreen() throws Exception {
        // The menu's second entry on the results screen leads to the login screen. open() then
        // starts the LoginActivity that the results screen asked for.
        SearchResultsActivity results = searchFromMainScreen("sunset");
        results.findViewById(R.id.menu_search_ibtn).performClick();
        results.findViewById(R.id.menubutton2_search_btn).performClick();
        return open(LoginActivity.class, results);
    }

    /**
     * Taps a Google button; the sign-in comes back with an ID token for the given account.
     */
    private static void googleSignIn(LoginActivity login, int button, String claims) {
        login.findViewById(button).performClick();
        // The sign-in is started for a result, so the login screen's request is answered with that
        // same intent and RESULT_OK.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Token parts are base64url with no padding and no line breaks. For example, the claims
        // "{}" become "e30".
        String payload = Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The token keeps the usual three dot-separated parts. Only the middle one varies with the
        // claims; the first and last are fixed text.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("idToken", "eyJhbGciOiJSUzI1NiJ9." + payload + ".c2ln"));
    }

    /**
     * Taps a Facebook button; the login page then sends the WebView to its callback with the code.
     */
    private static void facebookSignIn(LoginActivity login, int button, String code) {
        login.findViewById(button).performClick();
        WebView webView = login.findViewById(R.id.loginactivity_webview);
        Uri dialog = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // The redirect_uri must point at the test server's callback path, because the redirect
        // built below is sent to exactly that address.
        assertEquals("www.facebook.com", dialog.getHost());
        assertEquals(sServer.address() + "/accounts/auth/facebook/", dialog.getQueryParameter("redirect_uri"));

        // The dialog's state value is echoed back next to the code, as an OAuth callback carries
        // it.
        Uri redirect = Uri.parse(dialog.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", code).appendQueryParameter("state", dialog.getQueryParameter("state")).build();
        // Calling the client directly stands for the page navigating to the callback, with no real
        // network page involved.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect.toString());
    }

    @Test
    public void googleLoginNeedsAnAccountThatGoogleRegisterMakes() throws Exception {
        LoginActivity login = openLoginScreen();
        String claims = "{\"email\":\"erik@example.org\",\"name\":\"Erik\"}";
        // This account has not been registered yet, so Google sign-in must fail with the error
        // toast and leave nobody logged in.
        googleSignIn(login, R.id.googlelogin_login_btn, claims);
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Google sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(PixabayUserManager.get().isLoggedIn());

        // The register switch brings up the register buttons. The same claims then create the
        // account and sign it in, and the test expects the username "erik".
        login.findViewById(R.id.registerswitch_login_btn).performClick();
        googleSignIn(login, R.id.googleregister_login_btn, claims);
        waitUntil("the sign-in", login::isFinishing);
        assertEquals("erik", PixabayUserManager.get().getUsername());

        PixabayUserManager.get().logout();
        // A fresh login screen is opened after logout, this time with claims that carry only an
        // email. The test expects user ID 101 for this account.
        googleSignIn(openLoginScreen(), R.id.googlelogin_login_btn, "{\"email\":\"anna@example.org\"}");
        // The greeting is posted after the session is stored: waiting for it keeps it out of the next test.
        waitUntil("the sign-in", () -> "Welcome, anna!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.valueOf(101), PixabayUserManager.get().getUserID());
    }

    @Test
    public void facebookLoginSignsInThroughTheCallback() throws Exception {
        LoginActivity login = openLoginScreen();
        // The code "fb-code-ben" must sign in as user 102 and greet that user by name.
        facebookSignIn(login, R.id.facebooklogin_login_btn, "fb-code-ben");
        waitUntil("the sign-in", login::isFinishing);

        assertEquals("Welcome, ben!", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(102), PixabayUserManager.get().getUserID());
    }

    @Test
    public void facebookCallbackShowsANonJsonAnswerOrAnUnreachableServerAsAnError() throws Exception {
        // Every request gets an HTML body with status 200, so the callback's answer cannot be read
        // as JSON and its error text appears as a toast.
        sServer.answerAll(200, "<html>Bad gateway</html>");
        facebookSignIn(openLoginScreen(), R.id.facebooklogin_login_btn, "fb-code-ben");
        waitUntil("the error", () -> "HTTP body is not JSON".equals(ShadowToast.getTextOfLatestToast()));
        // The next login screen is reached through a search, so the blanket answer is switched off
        // first.
        sServer.answerAll(0, null);

        LoginActivity login = openLoginScreen();
        // The server is stopped only after the login screen is open. That way only the callback
        // request fails, and its toast starts with the connection exception's class name.
        sServer.stop();
        facebookSignIn(login, R.id.facebooklogin_login_btn, "fb-code-ben");
        waitUntil("the second error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.net.ConnectException"));
        assertFalse(PixabayUserManager.get().isLoggedIn());
        // The new server may listen at a different address, so the settings are pointed at it
        // again for the tests that follow.
        sServer = ImageServer.start();
        SettingsManager.get().setServerAddress(sServer.address());
    }

    @Test
    public void facebookRegisterMakesAnAccount() throws Exception {
        LoginActivity login = openLoginScreen();
        login.findViewById(R.id.registerswitch_login_btn).performClick();
        // In register mode, the expected username for "fb-code-new" is "fb_" followed by the code
        // with its hyphens removed: "fb_fbcodenew".
        facebookSignIn(login, R.id.facebookregister_login_btn, "fb-code-new");
        waitUntil("the sign-in", login::isFinishing);

        assertEquals("Welcome, fb_fbcodenew!", ShadowToast.getTextOfLatestToast());
        assertEquals("fb_fbcodenew", PixabayUserManager.get().getUsername());
    }
}
