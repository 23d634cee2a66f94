package com.galrifen.skin.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.LayoutInflaterFactory;

import com.galrifen.skin.SkinCompatManager;
import com.galrifen.skin.widget.SkinCompatSupportable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout inflater factory that builds skin-aware views (the manager's hook inflaters, then its
 * inflaters, then any SkinCompatSupportable class named by its tag) and re-applies the skin to
 * them in applySkin. Tags it does not handle are left to the next factory.
 */
public class SkinCompatDelegate implements LayoutInflaterFactory, LayoutInflater.Factory2 {
    private static final Class<?>[] CONSTRUCTOR_SIGNATURE = {Context.class, AttributeSet.class};
    private final Context context;
    private final List<WeakReference<SkinCompatSupportable>> views = new ArrayList<>();

    private SkinCompatDelegate(Context context) {
        this.context = context;
    }

    public static SkinCompatDelegate create(Context context) {
        return new SkinCompatDelegate(context);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        SkinCompatManager manager = SkinCompatManager.getInstance();
        if (manager != null) {
            view = create(manager.hookInflaters, context, name, attrs);
            if (view == null) {
                view = create(manager.inflaters, context, name, attrs);
            }
        }
        if (view == null && name.indexOf('.') > 0) {
            try {
                Class<?> type = Class.forName(name, false, context.getClassLoader());
                if (SkinCompatSupportable.class.isAssignableFrom(type)) {
                    view = (View) type.getConstructor(CONSTRUCTOR_SIGNATURE).newInstance(context, attrs);
                }
            } catch (Exception ignored) {
                // left to the next factory or the inflater itself
            }
        }
        if (view instanceof SkinCompatSupportable) {
            synchronized (views) {
                views.add(new WeakReference<>((SkinCompatSupportable) view));
            }
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    private static View create(List<SkinViewFactory> factories, Context context, String name, AttributeSet attrs) {
        for (SkinViewFactory factory : factories) {
            View view = factory.createView(context, name, attrs);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public void applySkin() {
        List<SkinCompatSupportable> alive = new ArrayList<>();
        synchronized (views) {
            for (int i = views.size() - 1; i >= 0; i--) {
                SkinCompatSupportable view = views.get(i).get();
                if (view == null) {
                    views.remove(i);
                } else {
                    alive.add(view);
                }
            }
        }
        for (SkinCompatSupportable view : alive) {
            view.applySkin();
        }
    }
}
