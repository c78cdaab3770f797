package com.evvinia.flasher;

/**
 * Creates the preferences that Application declares through annotations, before its onCreate.
 */
public final class Application_ extends Application {

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        prefs = new Preferences_(this);
    }
}
