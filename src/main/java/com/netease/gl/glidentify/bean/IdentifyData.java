/*
 * Carries the game's inputs for one check. The nested Builder fills a single instance field by
 * field, and GLIdentifyProfile reads it through the getters. Fields left unset stay null, 0 or
 * false.
 */
package com.netease.gl.glidentify.bean;

import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;

import org.json.JSONObject;

/**
 * What the game hands to a check: its token and time, the app key, channel and account, what the
 * check is for and who starts it, and extra data for the server.
 */
public class IdentifyData {
    private String token;
    private String appKey;
    private String channel;
    private BusinessType businessType;
    private Source source;
    private String account;
    private long timestamp;
    private JSONObject ext;
    private boolean needCheckChannel;

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public BusinessType getBusinessType() {
        return businessType;
    }

    public Source getSource() {
        return source;
    }

    public String getAccount() {
        return account;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public JSONObject getExt() {
        return ext;
    }

    /** Whether startIdentify refuses an empty channel; off unless the builder sets it. */
    public boolean isNeedCheckChannel() {
        return needCheckChannel;
    }

    /**
     * Every setter writes into the one IdentifyData made with the builder and returns the builder,
     * so calls can be chained.
     */
    public static class Builder {
        /**
         * Created once per builder, so calling build twice yields the same object.
         */
        private final IdentifyData data = new IdentifyData();

        public Builder setToken(String token) {
            data.token = token;
            return this;
        }

        public Builder setAppKey(String appKey) {
            data.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            data.channel = channel;
            return this;
        }

        public Builder setNeedCheckChannel(boolean needCheckChannel) {
            data.needCheckChannel = needCheckChannel;
            return this;
        }

        public Builder setBusinessType(BusinessType businessType) {
            data.businessType = businessType;
            return this;
        }

        public Builder setSource(Source source) {
            data.source = source;
            return this;
        }

        public Builder setAccount(String account) {
            data.account = account;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            data.timestamp = timestamp;
            return this;
        }

        public Builder setExt(JSONObject ext) {
            data.ext = ext;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called on the builder
         * afterwards still change the built data.
         */
        public IdentifyData build() {
            return data;
        }
    }
}
