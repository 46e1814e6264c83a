package com.jalnoren.bean;

/**
 * 家长中心的设备信息（插件给出，没有代码读取它的字段）
 */
public class DeviceInfoBean {
}
