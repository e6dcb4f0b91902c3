/*
 * Sets up process-wide singletons once at application start. The settings and network helpers
 * receive the application context, then the user session is restored from disk. Picasso is then
 * configured and installed as the global instance.
 */
package com.meltadex.pixabayapp;

import android.app.Application;

import com.meltadex.pixabayapp.api.PixabayUserManager;
import com.meltadex.pixabayapp.util.NetworkUtils;
import com.meltadex.pixabayapp.util.PicassoManager;
import com.meltadex.pixabayapp.util.SettingsManager;
import com.squareup.picasso.Picasso;

/**
 * The Application-level object
 */
public class PixabayApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        SettingsManager.get().init(this);
        NetworkUtils.get().init(this);
        PixabayUserManager.get().restoreSessionFromDisk();

        PicassoManager.get().init(this);
        Picasso.setSingletonInstance(PicassoManager.get().getPicasso());
    }
}
