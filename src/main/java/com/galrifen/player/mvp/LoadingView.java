/*
 * Base view contract for showing or hiding loading and showing a message.
 */
package com.galrifen.player.mvp;

public interface LoadingView {
    void hideLoading();

    void showLoading();

    void showMessage(String message);
}
