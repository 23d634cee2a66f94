package com.galrifen.player.ui.fragment

/**
 * The subscription page's more-menu: the menu actions reach the page through owner.
 */
class PopupFragmentHolder(val owner: SubscriptionFragment)
