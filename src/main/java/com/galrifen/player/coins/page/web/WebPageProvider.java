/*
 * Supplies the Fragment that shows a web page, so callers can embed it without knowing its
 * concrete class.
 */
package com.galrifen.player.coins.page.web;

import androidx.fragment.app.Fragment;

public interface WebPageProvider {
   Fragment getFragment();
}
