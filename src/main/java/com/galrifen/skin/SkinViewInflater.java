/*
 * Maps sixteen fully qualified AndroidX and Material widget class names to the app's own view
 * types, building each with the given Context and AttributeSet. createView resolves the name in
 * two passes. A switch on the name's hash code picks one candidate and confirms it with equals,
 * giving an index from 0 to 15 or -1. A second switch on that index then constructs the matching
 * view. Names not in the table, including hash matches that fail equals, give -1 and a null
 * result, and with no fields one instance can serve any number of calls.
 */
package com.galrifen.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galrifen.skin.app.SkinViewFactory;
import com.galrifen.skin.constraint.SkinCompatConstraintLayout;
import com.galrifen.skin.design.SkinMaterialAppBarLayout;
import com.galrifen.skin.design.SkinMaterialBottomNavigationView;
import com.galrifen.skin.design.SkinMaterialCollapsingToolbarLayout;
import com.galrifen.skin.design.SkinMaterialCoordinatorLayout;
import com.galrifen.skin.design.SkinMaterialFloatingActionButton;
import com.galrifen.skin.design.SkinMaterialNavigationView;
import com.galrifen.skin.design.SkinMaterialTabLayout;
import com.galrifen.skin.design.SkinMaterialTextInputEditText;
import com.galrifen.skin.design.SkinMaterialTextInputLayout;
import com.galrifen.skin.v4.SkinCompatViewPager;
import com.galrifen.skin.v7.SkinCompatEmojiButton;
import com.galrifen.skin.v7.SkinCompatEmojiEditText;
import com.galrifen.skin.v7.SkinSwipeRefreshLayout;
import com.galrifen.skin.widget.SkinCompatRadioButton;
import com.galrifen.skin.widget.SkinListMenuItemView;

public class SkinViewInflater
        implements SkinViewFactory {
    /**
     * Returns a new view on every call and never a cached one; a null name throws
     * NullPointerException at hashCode before any matching.
     */
    @Override
    public View createView(Context context, String name, AttributeSet attributeSet) {
        // Stays null unless the second switch matches, which makes null the answer for unsupported
        // names.
        View view = null;
        // Holds the matched index, 0 to 15, or -1 for no match; the index only links the two
        // switches, so a new entry needs the same fresh number in both.
        int i;
        // Hashing narrows the name to at most one candidate, and that candidate's equals check
        // guards against other strings sharing the hash.
        switch (name.hashCode()) {
            // A name gets 2 only by hashing to this case and passing equals, and the second switch
            // turns 2 into SkinCompatEmojiEditText.
            case -2120082221:
                if (name.equals("androidx.emoji.widget.EmojiAppCompatEditText")) {
                    i = 2;
                    break;
                }
                // The hash matches but the text differs, so the name counts as unknown; every case
                // repeats this fallback.
                i = -1;
                break;
            case -2016231862:
                if (name.equals("androidx.appcompat.view.menu.ListMenuItemView")) {
                    i = 15;
                    break;
                }
                i = -1;
                break;
            case -1830764433:
                if (name.equals("com.google.android.material.textfield.TextInputLayout")) {
                    i = 6;
                    break;
                }
                i = -1;
                break;
            case -1138726461:
                if (name.equals("com.google.android.material.appbar.CollapsingToolbarLayout")) {
                    i = 12;
                    break;
                }
                i = -1;
                break;
            case -1066126331:
                if (name.equals("androidx.appcompat.widget.AppCompatRadioButton")) {
                    i = 14;
                    break;
                }
                i = -1;
                break;
            case -272444186:
                if (name.equals("com.google.android.material.floatingactionbutton.FloatingActionButton")) {
                    i = 9;
                    break;
                }
                i = -1;
                break;
            case 170302044:
                if (name.equals("com.google.android.material.textfield.TextInputEditText")) {
                    i = 7;
                    break;
                }
                i = -1;
                break;
            case 285085340:
                if (name.equals("com.google.android.material.bottomnavigation.BottomNavigationView")) {
                    i = 10;
                    break;
                }
                i = -1;
                break;
            case 285456578:
                if (name.equals("androidx.coordinatorlayout.widget.CoordinatorLayout")) {
                    i = 11;
                    break;
                }
                i = -1;
                break;
            case 796212404:
                if (name.equals("com.google.android.material.appbar.AppBarLayout")) {
                    i = 4;
                    break;
                }
                i = -1;
                break;
            case 890321297:
                if (name.equals("com.google.android.material.navigation.NavigationView")) {
                    i = 8;
                    break;
                }
                i = -1;
                break;
            case 951543143:
                if (name.equals("com.google.android.material.tabs.TabLayout")) {
                    i = 5;
                    break;
                }
                i = -1;
                break;
            case 1050766810:
                if (name.equals("androidx.constraintlayout.widget.ConstraintLayout")) {
                    i = 0;
                    break;
                }
                i = -1;
                break;
            case 1098883246:
                if (name.equals("androidx.emoji.widget.EmojiAppCompatButton")) {
                    i = 3;
                    break;
                }
                i = -1;
                break;
            case 1687083591:
                if (name.equals("androidx.viewpager.widget.ViewPager")) {
                    i = 1;
                    break;
                }
                i = -1;
                break;
            case 1813787459:
                if (name.equals("androidx.swiperefreshlayout.widget.SwipeRefreshLayout")) {
                    i = 13;
                    break;
                }
                i = -1;
                break;
            // Hashes outside the table go straight to -1 without any string comparison.
            default:
                i = -1;
                break;
        }
        // Example: androidx.viewpager.widget.ViewPager got index 1 above, so case 1 builds
        // SkinCompatViewPager; -1 matches no case and leaves view null.
        switch (i) {
            case 0:
                // Every branch passes the caller's context and attributeSet unchanged, so the
                // declared attributes reach the new view's constructor.
                view = new SkinCompatConstraintLayout(context, attributeSet);
                break;
            case 1:
                view = new SkinCompatViewPager(context, attributeSet);
                break;
            case 2:
                view = new SkinCompatEmojiEditText(context, attributeSet);
                break;
            case 3:
                view = new SkinCompatEmojiButton(context, attributeSet);
                break;
            case 4:
                view = new SkinMaterialAppBarLayout(context, attributeSet);
                break;
            case 5:
                view = new SkinMaterialTabLayout(context, attributeSet);
                break;
            case 6:
                view = new SkinMaterialTextInputLayout(context, attributeSet);
                break;
            case 7:
                view = new SkinMaterialTextInputEditText(context, attributeSet);
                break;
            case 8:
                view = new SkinMaterialNavigationView(context, attributeSet);
                break;
            case 9:
                view = new SkinMaterialFloatingActionButton(context, attributeSet);
                break;
            case 10:
                view = new SkinMaterialBottomNavigationView(context, attributeSet);
                break;
            case 11:
                view = new SkinMaterialCoordinatorLayout(context, attributeSet);
                break;
            case 12:
                view = new SkinMaterialCollapsingToolbarLayout(context, attributeSet);
                break;
            case 13:
                view = new SkinSwipeRefreshLayout(context, attributeSet);
                break;
            case 14:
                view = new SkinCompatRadioButton(context, attributeSet);
                break;
            case 15:
                // Index 15 comes only from androidx.appcompat.view.menu.ListMenuItemView.
                view = new SkinListMenuItemView(context, attributeSet);
                break;
        }
        // Null tells the caller that this factory has no type for the given name.
        return view;
    }
}
