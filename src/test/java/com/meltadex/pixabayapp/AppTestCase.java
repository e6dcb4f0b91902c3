package com.meltadex.pixabayapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltadex.pixabayapp.activities.SearchResultsActivity;
import com.meltadex.pixabayapp.api.AuthedRequest;
import com.meltadex.pixabayapp.api.PixabayLoginRequest;
import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.network.DownloadManager;
import com.meltadex.pixabayapp.util.PicassoManager;
import com.meltadex.pixabayapp.util.ResultsCache;
import com.meltadex.pixabayapp.util.SettingsManager;
import com.meltadex.standin.ImageServer;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as Android does (the Application class, then the activities),
 * pointed at the stand-in image server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AppTestCase.FreshApp.class)
public abstract class AppTestCase {

    protected static ImageServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = ImageServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void pointAppAtServer() {
        SettingsManager.get().setServerAddress(sServer.address());
    }

    /**
     * The app's singletons outlive one test's Application: each test's Application starts with
     * new ones, as a new process would. They are dropped here and not after a test, because work
     * that a test left running may still post to the main looper, which Robolectric runs before
     * it makes the next Application.
     */
    public static class FreshApp extends PixabayApp {
        @Override
        public void onCreate() {
            try {
                resetSingletons();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private static void resetSingletons() throws Exception {
        setStatic(Picasso.class, "singleton", null);
        setStatic(PicassoManager.class, "mInstance", null);
        setStatic(ResultsCache.class, "sInstance", null);
        setStatic(AuthedRequest.class, "sAuthedRequest", null);
        setStatic(PixabayUserManager.class, "sPixabayUserManager", null);
        setStatic(DownloadManager.class, "sInstance", null);
        Field preferences = SettingsManager.class.getDeclaredField("mSharedPreferences");
        preferences.setAccessible(true);
        preferences.set(SettingsManager.get(), null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The image records of the stand-in server's data file.
     */
    protected static JSONArray standInImages() throws Exception {
        try (InputStream in = AppTestCase.class.getResourceAsStream("/standin-data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("images");
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity that the manifest names.
     */
    protected static Activity startApp() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /**
     * Types the term into the main screen's search field and opens the results screen it starts.
     */
    protected static SearchResultsActivity searchFromMainScreen(String term) throws Exception {
        Activity main = startApp();
        EditText field = main.findViewById(R.id.input_main_ET);
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return open(SearchResultsActivity.class, main);
    }

    /**
     * Shows the screen that the given one started last.
     */
    protected static <T extends Activity> T open(Class<T> screen, Activity from) {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Signs the user in through the app's login request, as the login screen does.
     */
    protected static void signIn(String user, String password) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new PixabayLoginRequest(user, password).perform((response, error) -> done.set(true));
        waitUntil("the sign-in", done::get);
    }

    /**
     * The shown button with this label on the screen, or null.
     */
    protected static Button button(Activity screen, String label) {
        for (View view : screen.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(label) && view.isShown()) {
                return (Button) view;
            }
        }
        return null;
    }

    /**
     * Lets the main looper run, while the network and image threads work, until the condition
     * holds.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advancing the clock lets the delayed messages of the image threads come due too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * The texts that the screen shows: each shown TextView's text, or an empty field's hint.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText ? textView.getHint() : textView.getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    protected static void saveScreenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
