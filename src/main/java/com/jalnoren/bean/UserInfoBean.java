package com.jalnoren.bean;

/**
 * 家长中心的用户信息（插件给出，没有代码读取它的字段）
 */
public class UserInfoBean {
}
