/*
 * Shows an about screen whose buttons open the credits screen, close the activity, or, after a
 * yes/no confirmation, open a website page in a browser. onCreate sets the orientation from a
 * resource flag, hides the action bar, inflates the layout and fixes the language code in
 * mLanguageString. The four confirming handlers read that code only when the user taps yes, so
 * they rely on onCreate having run first.
 */
package com.meltadex.pixabayapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.meltadex.pixabayapp.R;

import java.util.Locale;

public class AboutusActivity extends PixabayActivity {
    /**
     * Language path segment used in every outgoing link; it is set in onCreate and is non-null
     * from then on.
     */
    private String mLanguageString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read from resources, so a qualified values folder can change it per device.
        // The SENSOR variants still allow both rotations of the chosen orientation.
        if (getResources().getBoolean(R.bool.use_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar !=null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_aboutus);

        // language code for website links
        mLanguageString = "en";
        // Only these language codes go into links, and any other code keeps "en". For example,
        // "de" gives /de/forum/ and "ar" gives /en/forum/. The value is read once here, so a later
        // locale change without recreating the activity keeps the old code. Android reports
        // Indonesian by its legacy code "in", which gives the site's "id".
        switch (Locale.getDefault().getLanguage()) {
            case "bg":
            case "cs":
            case "da":
            case "de":
            case "el":
            case "en":
            case "es":
            case "fi":
            case "fr":
            case "hu":
            case "id":
            case "it":
            case "ja":
            case "ko":
            case "nl":
            case "no":
            case "pl":
            case "pt":
            case "ro":
            case "ru":
            case "sk":
            case "sv":
            case "th":
            case "tr":
            case "vi":
            case "zh":
                mLanguageString = Locale.getDefault().getLanguage();
                break;
            case "in":
                mLanguageString = "id";
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    /**
     * The (View) signature is the form Android needs for a handler named in a layout onClick
     * attribute. Only the yes button builds the link, for example code "de" gives the
     * /de/service/about/ path, and hands it to whichever activity handles ACTION_VIEW.
     */
    public void moreInfo(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.t_more_info)
                .setMessage(R.string.t_leave_app_alert_message)
                .setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Uri webpage = Uri.parse("https://meltadex.com/"+mLanguageString+"/service/about/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.t_no, new DialogInterface.OnClickListener() {
                    // The empty handler still creates the No button; the dialog closes itself on
                    // either button.
                    public void onClick(DialogInterface dialog,int which) {
                    }
                })
                .show();
    }

    /**
     * Same confirm-then-browse flow as moreInfo, pointing at the /<code>/service/faq/ path.
     */
    public void faq(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.t_faq)
                .setMessage(R.string.t_leave_app_alert_message)
                .setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Uri webpage = Uri.parse("https://meltadex.com/"+mLanguageString+"/service/faq/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.t_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                })
                .show();
    }

    /**
     * Same flow for the forum, whose path sits directly under the language code, without the
     * service segment.
     */
    public void forum(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.t_forum)
                .setMessage(R.string.t_leave_app_alert_message)
                .setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Uri webpage = Uri.parse("https://meltadex.com/"+mLanguageString+"/forum/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.t_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                })
                .show();
    }

    /**
     * Same flow for the /<code>/service/terms/ page.
     */
    public void tos(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.t_tos)
                .setMessage(R.string.t_leave_app_alert_message)
                .setPositiveButton(R.string.t_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Uri webpage = Uri.parse("https://meltadex.com/"+mLanguageString+"/service/terms/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.t_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                })
                .show();
    }

    /**
     * Credits stay inside the app, so no confirmation dialog is shown.
     */
    public void credits(View view) {
        Intent intent = new Intent(this, CreditsActivity.class);
        startActivity(intent);
    }

    /**
     * Closes this screen from a layout button and returns to the activity below it in the back
     * stack.
     */
    public void backPressed(View view) {
        finish();
    }
}
