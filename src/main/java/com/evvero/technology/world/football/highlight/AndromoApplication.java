/*
 * Keeps a static reference to the Application object, set in onCreate. Until then, getInstance
 * returns null.
 */
package com.evvero.technology.world.football.highlight;

import android.app.Application;

/**
 * The application, reachable from code that has no context of its own.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
