/*
 * Generic response shape filled by deserialization; subclasses fix the data type through T.
 */
package com.jalnoren.bean;

/**
 * 接口应答：状态（"1"为成功）和数据
 */
public class BaseNetBean<T> {

    private String status;
    private T data;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
