/*
 * Drives the login flow through the app's screens and checks the asynchronous answer through
 * toasts, dialogs, started activities and the PixabayUserManager singleton. Each test reaches the
 * login screen by searching from the main screen and opening the results screen's menu, then types
 * credentials. openResultsMenu, openLoginScreen and logIn have to run in that order, because each
 * screen is opened from the one before it. The tests share the server in sServer and change its
 * answers, or replace it, to cause failures and an unknown session. The first test checks that
 * sign-in survives a new Application start.
 */
package com.meltadex.pixabayapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.AuthorDetailsActivity;
import com.meltadex.pixabayapp.activities.LoginActivity;
import com.meltadex.pixabayapp.activities.MainActivity;
import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.util.SettingsManager;
import com.meltadex.standin.ImageServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    /**
     * Searches from the main screen and opens the results screen's menu.
     */
    private static SearchResultsActivity openResultsMenu(Activity main) {
        EditText search = main.findViewById(R.id.input_main_ET);
        search.setText("sunset");
        // Sending the search action from the keyboard starts the results screen, which open then
        // returns as a built activity.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultsActivity results = open(SearchResultsActivity.class, main);
        // The menu is left open so callers can press its buttons; the asserts below show that the
        // second button reads "Log in" or "My profile" depending on sign-in state.
        results.findViewById(R.id.menu_search_ibtn).performClick();
        return results;
    }

    private static LoginActivity openLoginScreen() throws Exception {
        SearchResultsActivity results = openResultsMenu(startApp());
        // While the user is signed out, the second menu button leads to the login screen.
        results.findViewById(R.id.menubutton2_search_btn).performClick();
        return open(LoginActivity.class, results);
    }

    private static void logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.usernamelogin_login_ET)).setText(name);
        ((EditText) login.findViewById(R.id.passwordlogin_login_ET)).setText(password);
        // The login runs asynchronously, so callers wait on isFinishing or on a toast before they
        // assert anything.
        login.findViewById(R.id.login_login_btn).performClick();
    }

    @Test
    public void passwordLoginSignsInAndTheNextStartRestoresTheSession() throws Exception {
        LoginActivity login = openLoginScreen();
        logIn(login, "anna", "sunrise-17");
        // A successful login finishes the login screen.
        waitUntil("the login", login::isFinishing);

        assertEquals("Welcome, anna!", ShadowToast.getTextOfLatestToast());
        // The user ID 101 comes from the server's record for anna.
        assertEquals(Integer.valueOf(101), PixabayUserManager.get().getUserID());

        // The next start: the Application as Android starts it, with new singletons.
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
        // The button reads "My profile" on the new start, which shows the session was restored and
        // not only held in the old objects.
        SearchResultsActivity results = openResultsMenu(startApp());
        assertEquals("My profile", ((Button) results.findViewById(R.id.menubutton2_search_btn)).getText().toString());
        assertEquals("anna", PixabayUserManager.get().getUsername());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysSignedOut() throws Exception {
        LoginActivity login = openLoginScreen();
        logIn(login, "anna", "sunrise-18");
        // Any toast ends the wait, so the assert below checks the exact text.
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Login failed: Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(PixabayUserManager.get().isLoggedIn());
        // A failed login keeps the login screen open and hides the blocker image again, so the
        // user can try again.
        assertFalse(login.isFinishing());
        assertEquals(View.GONE, login.findViewById(R.id.login_blocker_IV).getVisibility());
    }

    @Test
    public void serverFailureNonJsonAnswerAndNoConnectionAreShownAsErrors() throws Exception {
        LoginActivity login = openLoginScreen();
        // Every request now gets status 500 with this body. The toast starts with the HTTP
        // client's description of the response, so only that prefix is compared.
        sServer.answerAll(500, "{\"error\": \"Server failure\"}");
        logIn(login, "anna", "sunrise-17");
        waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Login failed: Error receiving http response: Response{protocol=http/1.1, code=500"));
        // A 200 answer whose body is not JSON gives a different error.
        sServer.answerAll(200, "<html>Bad gateway</html>");
        logIn(login, "anna", "sunrise-17");
        waitUntil("the second error", () -> "Login failed: HTTP body is not JSON".equals(ShadowToast.getTextOfLatestToast()));
        // Normal answers are restored here, so the third error can come only from the missing
        // network set below.
        sServer.answerAll(0, null);
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(login, "anna", "sunrise-17");
        waitUntil("the third error", () -> "Login failed: No network connection".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(PixabayUserManager.get().isLoggedIn());
        assertEquals(View.GONE, login.findViewById(R.id.login_blocker_IV).getVisibility());
    }

    @Test
    public void registeredAccountCanLogIn() throws Exception {
        LoginActivity login = openLoginScreen();
        // The register switch shows the registration fields.
        login.findViewById(R.id.registerswitch_login_btn).performClick();
        ((EditText) login.findViewById(R.id.usernameregister_login_ET)).setText("erik");
        ((EditText) login.findViewById(R.id.emailregister_login_ET)).setText("erik@example.org");
        ((EditText) login.findViewById(R.id.passwordregister_login_ET)).setText("fjord-51");
        login.findViewById(R.id.register_login_btn).performClick();
        // Registration answers with a dialog and does not sign the user in; the login below shows
        // that the new account can still be used.
        waitUntil("the registration dialog", () -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Thank you for registering, erik. Please check your email to activate your account.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(PixabayUserManager.get().isLoggedIn());

        // button3 is the dialog's neutral button, which closes the dialog.
        dialog.findViewById(android.R.id.button3).performClick();
        // Switching back shows the login fields again.
        login.findViewById(R.id.loginswitch_login_btn).performClick();
        logIn(login, "erik", "fjord-51");
        waitUntil("the login", login::isFinishing);
        assertEquals("erik", PixabayUserManager.get().getUsername());
    }

    @Test
    public void logoutFromOwnProfileReturnsToTheMainScreenSignedOut() throws Exception {
        // clara is signed in before the app starts, so the menu offers her profile and not the
        // login.
        signIn("clara", "meadow-39");
        SearchResultsActivity results = openResultsMenu(startApp());
        results.findViewById(R.id.menubutton2_search_btn).performClick();
        AuthorDetailsActivity profile = open(AuthorDetailsActivity.class, results);
        // The log-out entry is the fifth button in the profile screen's menu.
        profile.findViewById(R.id.menu_authorDetails_ibtn).performClick();
        Button logout = profile.findViewById(R.id.menubutton5_authordetails_btn);
        assertEquals("Log out", logout.getText().toString());
        logout.performClick();
        // Log-out asks for confirmation first. The positive button confirms it, and idling the
        // main looper lets the queued work run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logging out starts the main screen again. A fresh MainActivity is built from that
        // intent, and its menu must read "Log in".
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PixabayUserManager.get().isLoggedIn());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Log in", ((Button) openResultsMenu(main).findViewById(R.id.menubutton2_search_btn)).getText().toString());
    }

    @Test
    public void expiredSessionSaysSoAndOpensTheLoginScreen() throws Exception {
        // anna signs in against the first server, which then holds her session.
        signIn("anna", "sunrise-17");
        // A new server knows no session, as after the session expired.
        sServer.stop();
        sServer = ImageServer.start();
        // The app's settings must point at the new server's address, or its requests would still
        // go to the stopped server.
        SettingsManager.get().setServerAddress(sServer.address());

        SearchResultsActivity results = openResultsMenu(startApp());
        results.findViewById(R.id.menubutton2_search_btn).performClick();
        AuthorDetailsActivity profile = open(AuthorDetailsActivity.class, results);
        // Opening the profile sends an authenticated request, and the new server rejects it.
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        // Besides showing the toast, the profile screen starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
