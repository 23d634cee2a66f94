/*
 * Receives lists of UserProfile entries through two separate callbacks, one for additions and one
 * for removals.
 */
package com.elvino.file.transfer.listener;

import com.elvino.file.transfer.protocol.viewmodel.UserProfile;

import java.util.List;

public interface ViewModelListListener {
    void onItemsAdded(List<UserProfile> addedItems);
    void onItemsRemoved(List<UserProfile> removedItems);
}
