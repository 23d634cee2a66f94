package com.galrifen.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galrifen.skin.app.SkinViewFactory;
import com.galrifen.skin.content.res.SkinResources;
import com.galrifen.skin.observe.SkinObservable;
import com.galrifen.skin.utils.SkinPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a skin through the strategy registered for its type and tells the observers when it is in
 * place. An empty name or an unregistered strategy restores the app's own resources.
 */
public class SkinCompatManager extends SkinObservable {
    public static volatile SkinCompatManager instance;

    public final Context context;
    public boolean enabled = true;
    public boolean cacheEnabled;
    public boolean autoApply = true;
    public final SparseArray<SkinLoaderStrategy> strategyMap = new SparseArray<>();
    /** Asked before AppCompat builds a view. */
    public final List<SkinViewFactory> hookInflaters = new ArrayList<>();
    public final List<SkinViewFactory> inflaters = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    public interface SkinLoaderStrategy {
        /** Makes the skin ready and returns its name, or null when it could not be loaded. */
        String loadSkin(Context context, String skinName);

        /** The entry name the skin gives resId, looked up in the skin's resources. */
        String getTargetResourceEntryName(Context context, String skinName, int resId);

        ColorStateList getColor(Context context, String skinName, int resId);

        ColorStateList getColorStateList(Context context, String skinName, int resId);

        Drawable getDrawable(Context context, String skinName, int resId);

        int getType();
    }

    public SkinCompatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SkinCompatManager getInstance() {
        return instance;
    }

    public boolean isDefaultSkin() {
        return SkinResources.getInstance().isDefaultSkin();
    }

    /** Every skin but the light ones ("..._light") is dark. */
    public boolean isDarkSkin() {
        return !SkinPreference.getInstance().getSkinName().contains("_light");
    }

    /**
     * The strategy runs on a worker thread (it may download); the listener and the observers are
     * called on the main thread.
     */
    public void loadSkin(final String skinName, final SkinLoaderListener listener, final int strategy) {
        if (listener != null) {
            listener.onStart();
        }
        final SkinLoaderStrategy loader = strategyMap.get(strategy);
        executor.execute(() -> {
            String loaded = null;
            String error = null;
            try {
                if (loader == null || skinName == null || skinName.isEmpty()) {
                    SkinResources.getInstance().reset();
                    loaded = "";
                } else {
                    loaded = loader.loadSkin(context, skinName);
                    if (loaded != null) {
                        SkinResources.getInstance().setupSkin(context.getResources(), context.getPackageName(), loaded, loader);
                    }
                }
            } catch (Exception e) {
                error = String.valueOf(e);
            }
            final String name = loaded;
            final String message = error != null ? error : "skin " + skinName + " not loaded";
            mainHandler.post(() -> {
                if (name == null) {
                    SkinResources.getInstance().reset();
                    if (listener != null) {
                        listener.onFailed(message);
                    }
                    return;
                }
                SkinPreference.getInstance().setSkinName(name);
                SkinPreference.getInstance().setSkinStrategy(name.isEmpty() ? -1 : strategy);
                notifyUpdateSkin(null);
                if (listener != null) {
                    listener.onSuccess();
                }
            });
        });
    }
}
