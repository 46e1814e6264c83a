package com.jalnoren.bean;

import java.util.List;

/**
 * 分享/SDK key接口的应答
 */
public class RequestKeyBean extends BaseNetBean<List<KeyInfoBean>> {
}
