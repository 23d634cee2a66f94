/*
 * Loading-capable view that accepts a typed list and reports its current type.
 */
package com.galrifen.player.mvp;

import java.util.List;

public interface ListView<T> extends LoadingView {
    int curType();

    void setListData(List<T> list);
}
