/*
 * Turns decoded body text into a result of type T.
 */
package com.galrifen.network.okhttp;

import androidx.annotation.NonNull;

import okhttp3.Response;

public interface ResponseParser<T> {
  T parse(Response response, @NonNull String bodyString) throws Exception;
}
