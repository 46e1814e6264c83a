package com.ralbetec.jalnoren.core.network;

/**
 * The server's answer envelope: {@code code} 0 means success, {@code data} holds the answer.
 */
public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;
}
