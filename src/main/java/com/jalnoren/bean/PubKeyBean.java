package com.jalnoren.bean;

/**
 * 接口应答（没有代码读取它的字段）
 */
public class PubKeyBean {
}
