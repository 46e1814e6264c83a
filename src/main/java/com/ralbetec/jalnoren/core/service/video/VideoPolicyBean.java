package com.ralbetec.jalnoren.core.service.video;

import java.io.Serializable;

/**
 * One way to get a video's playable URL, as the server lists it: the policy, the keys that sign its
 * URL requests and the definition it plays in. The player sets its type to its place in the list
 * (0 the default, then the backups).
 */
public class VideoPolicyBean implements Serializable {
    private String policyId;
    private String appKey;
    private String appSecret;
    private String definitionKey;
    private int policyType;

    public String getPolicyId() {
        return policyId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDefinitionKey() {
        return definitionKey;
    }

    public int getPolicyType() {
        return policyType;
    }

    public void setPolicyType(int policyType) {
        this.policyType = policyType;
    }
}
