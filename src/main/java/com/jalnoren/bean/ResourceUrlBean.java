/*
 * Response of the resource domain request: the status plus a DataBean with the domain and
 * domainZip strings, each null when absent.
 */
package com.jalnoren.bean;

/**
 * 资源域名接口的应答
 */
public class ResourceUrlBean extends BaseNetBean<ResourceUrlBean.DataBean> {

    public static class DataBean {

        private String domain;
        private String domainZip;

        public String getDomain() {
            return domain;
        }

        public String getDomainZip() {
            return domainZip;
        }
    }
}
