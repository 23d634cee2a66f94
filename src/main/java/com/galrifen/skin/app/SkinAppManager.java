package com.galrifen.skin.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.core.view.LayoutInflaterCompat;

import com.galrifen.skin.SkinCompatManager;
import com.galrifen.skin.observe.SkinObservable;
import com.galrifen.skin.observe.SkinObserver;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * Puts a SkinCompatDelegate in front of each activity's layout inflater (ahead of AppCompat's
 * factory) and re-applies the skin to the activity's views when the skin changes.
 */
public class SkinAppManager implements Application.ActivityLifecycleCallbacks {
    public static volatile SkinAppManager instance;
    private final WeakHashMap<Activity, SkinObserver> observers = new WeakHashMap<>();

    public SkinAppManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public static SkinAppManager getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SkinCompatManager manager = SkinCompatManager.getInstance();
        if (manager == null || !manager.enabled) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        try {
            // A factory is set once per inflater; AppCompat has set its own already.
            Field factorySet = LayoutInflater.class.getDeclaredField("mFactorySet");
            factorySet.setAccessible(true);
            factorySet.setBoolean(inflater, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SkinCompatDelegate delegate = SkinCompatDelegate.create(activity);
        try {
            LayoutInflaterCompat.setFactory2(inflater, delegate);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        SkinObserver observer = (SkinObservable observable, Object arg) -> delegate.applySkin();
        observers.put(activity, observer);
        manager.addObserver(observer);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SkinCompatManager manager = SkinCompatManager.getInstance();
        SkinObserver observer = observers.get(activity);
        if (manager != null && manager.autoApply && observer != null) {
            observer.updateSkin(manager, null);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SkinObserver observer = observers.remove(activity);
        if (observer != null && SkinCompatManager.getInstance() != null) {
            SkinCompatManager.getInstance().deleteObserver(observer);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
