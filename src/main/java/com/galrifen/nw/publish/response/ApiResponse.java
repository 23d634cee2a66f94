/*
 * Gson-mapped response envelope of status, msg and data; isSuccess is true only when status equals
 * 1.
 */
package com.galrifen.nw.publish.response;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

  @SerializedName("status")
  private int status;

  @SerializedName("msg")
  private String message;

  @SerializedName("data")
  private T data;

  public T getData() {
    return data;
  }

  public boolean isSuccess() {
    return status == 1;
  }
}
