package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

/**
 * Stand-in for the Hyphenate EaseUI kit's controller: the user profile provider, whether an activity
 * is in front (from the activity lifecycle) and the notifier.
 */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private EaseUserProfileProvider userProfileProvider;
    private Application application;
    private EaseNotifier notifier;
    private int resumedActivities;

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (EaseUI.this) {
                resumedActivities++;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            synchronized (EaseUI.this) {
                resumedActivities = Math.max(0, resumedActivities - 1);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the lifecycle callbacks on the context's Application. Called again with a new
     * Application (each test makes one), it moves there and starts counting afresh.
     */
    public synchronized boolean init(Context context, EMOptions options) {
        Application app = (Application) context.getApplicationContext();
        if (app != application) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycle);
            }
            application = app;
            resumedActivities = 0;
            notifier = new EaseNotifier(app);
            app.registerActivityLifecycleCallbacks(lifecycle);
        }
        return true;
    }

    public synchronized void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProfileProvider = provider;
    }

    public synchronized EaseUserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }

    /** true while some activity is resumed. */
    public synchronized boolean hasForegroundActivies() {
        return resumedActivities > 0;
    }

    public synchronized EaseNotifier getNotifier() {
        return notifier;
    }
}
