/*
 * Generic response envelope holding a status code, a message, an abtag, a next value and a typed
 * data payload, each readable and settable. Success is decided from the status alone, and data may
 * be any type chosen by the caller.
 */
package com.galrifen.bs.entity;

public class BaseRequestEntity<T> {

    /**
     * 是否请求成功
     */
    public boolean isSuccess() {
        // Only status 1 counts as success, so any other value fails, including the default 0 of a
        // status that was never set.
        return status == 1;
    }

    private int status;
    private String msg;
    private String abtag;
    private int next;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getAbtag() {
        return abtag;
    }

    public T getData() {
        return data;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int v) {
        next = v;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setAbtag(String abtag) {
        this.abtag = abtag;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The next field is not included in this text, so two envelopes that differ only in next
        // print the same.
        return "BaseRequestEntity{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", abtag='" + abtag + '\'' +
                ", data=" + data +
                '}';
    }
}
