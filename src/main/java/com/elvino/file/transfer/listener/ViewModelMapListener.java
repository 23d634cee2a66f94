/*
 * Receives a map from String keys to TransferStats whenever view models change.
 */
package com.elvino.file.transfer.listener;

import com.elvino.file.transfer.protocol.viewmodel.TransferStats;

import java.util.Map;

public interface ViewModelMapListener {
    void onViewModelsChanged(Map<String, TransferStats> viewModels);
}
