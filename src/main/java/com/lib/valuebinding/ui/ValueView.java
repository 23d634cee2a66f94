/*
 * Declares a component that creates, binds, recycles and toggles visibility of its own view.
 */
package com.lib.valuebinding.ui;

import android.view.View;
import android.view.ViewGroup;

public interface ValueView {
    View createView(ViewGroup parent);

    void bindView(View view);

    void recycle();

    boolean isVisible();

    void setVisible(boolean visivle);
}
