/*
 * Declares storage operations for one kind of FileInfo: bulk saving, lookup by a list of paths,
 * access to path-list and ignore-path settings, and building a publish config from an
 * XMediaConfig.
 */
package com.galrifen.md.datamanager;

import com.galrifen.md.config.IgnorePathConfig;
import com.galrifen.md.config.PathListCache;
import com.galrifen.md.database.entity.FileInfo;
import com.galrifen.md.publish.XMediaConfig;

import java.util.List;

public interface MediaDataManager<T extends FileInfo> {

    /**
     * Accepts lists of any subtype of T, so a list of a subclass can be passed without copying or
     * casting.
     */
    void saveAll(List<? extends T> list);

    PathListCache getConfig();

    IgnorePathConfig getSettings();

    List<T> findByPaths(List<String> list);

    XMediaConfig.BaseConfig publish(XMediaConfig xMediaConfig);

}
