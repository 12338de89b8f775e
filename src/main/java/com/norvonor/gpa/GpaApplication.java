package com.norvonor.gpa;

import android.app.Application;

import com.mob.MobSDK;

import java.io.IOException;

/**
 * The app's start: loads the config before the launcher activity reads it, and sets up the
 * one-click login SDK.
 */
public class GpaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            AppConfigLoader.load(this);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + AppConfigLoader.CONFIG_ASSET, e);
        }
        MobSDK.init(this);
    }
}
