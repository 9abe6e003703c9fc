/*
 * Holds the endpoints, app key, client namespace and optional call-screen Activity classes that
 * VoipManager reads when it initializes and when it builds call Intents. Values are set either
 * directly on the public fields or through the nested Builder, whose build copies every builder
 * field into a new instance. isReady is the completeness check VoipManager.init applies before
 * accepting a config.
 */
package com.aldelin.appcloud.voip.sdk;

public class VoipConfig {
    public String tokenServerURL;
    public String socketUrl;
    public String sendUrl;


    public String callServerUrl;

    public String appKey;
    public String clientNameSpace;
    public String proxyServer;

    /**
     * Though deprecated, cmpServer and snifferServer are still required by isReady, and
     * VoipManager.init passes them to VoipEngine.init.
     */
    @Deprecated
    public String cmpServer;

    @Deprecated
    public String snifferServer;
    /**
     * Optional Activity classes for the one-to-one and multi-party call screens; when either is
     * null, VoipManager falls back to its built-in page for that kind of call.
     */
    public Class singlePage;
    public Class manypeoplePage;

    /**
     * Returns true only when cmpServer, snifferServer and appKey are all non-null. An empty string
     * still counts as set, and the URL fields and the namespace are not checked at all.
     */
    public boolean isReady() {
        boolean ret = true;
        if (cmpServer == null) {
            ret = false;
        }

        if (snifferServer == null) {
            ret = false;
        }

        if (appKey == null) {
            ret = false;
        }
        return ret;
    }


    /**
     * Collects the same settings fluently, with each setter returning this so calls can chain. For
     * example, new Builder().setAppKey(k).setCmpServer(c).setSnifferServer(s).build() with
     * non-null values yields a config whose isReady is true. cmpServer, snifferServer,
     * callServerUrl and proxyServer are also public, so they can be assigned without setters.
     */
    public static class Builder {
        private String tokenServerURL;
        private String socketUrl;
        private String sendUrl;
        @Deprecated
        public String cmpServer;
        @Deprecated
        public String snifferServer;

        public String callServerUrl;
        private String appKey;
        private String clientNameSpace;
        public String proxyServer;
        private Class singlePage;
        private Class manypeoplePage;

        public Builder setSocketUrl(String socketUrl) {
            this.socketUrl = socketUrl;
            return this;
        }


        public Builder setSendUrl(String sendUrl) {
            this.sendUrl = sendUrl;
            return this;
        }

        public Builder setTokenServerURL(String tokenServerURL) {
            this.tokenServerURL = tokenServerURL;
            return this;
        }

        public Builder setCmpServer(String cmpServer) {
            this.cmpServer = cmpServer;
            return this;
        }

        public Builder setSnifferServer(String snifferServer) {
            this.snifferServer = snifferServer;
            return this;
        }

        public Builder setCallServerUrl(String callServerUrl) {
            this.callServerUrl = callServerUrl;
            return this;
        }

        public String getAppKey() {
            return appKey;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public String getClientNameSpace() {
            return clientNameSpace;
        }

        public Builder setClientNameSpace(String clientNameSpace) {
            this.clientNameSpace = clientNameSpace;
            return this;
        }

        public String getProxyServer() {
            return proxyServer;
        }

        public Builder setProxyServer(String proxyServer) {
            this.proxyServer = proxyServer;
            return this;
        }
        public Class getSinglePage() {
            return singlePage;
        }

        public Builder setSinglePage(Class singlePage) {
            this.singlePage = singlePage;
            return this;
        }

        public Class getManypeoplePage() {
            return manypeoplePage;
        }

        public Builder setManypeoplePage(Class manypeoplePage) {
            this.manypeoplePage = manypeoplePage;
            return this;
        }

        /**
         * Copies all eleven builder fields onto the target and overwrites whatever it held,
         * writing null for any field that was never set.
         */
        void applyConfig(VoipConfig config) {
            config.tokenServerURL = tokenServerURL;
            config.socketUrl = socketUrl;
            config.sendUrl = sendUrl;
            config.cmpServer = cmpServer;
            config.snifferServer = snifferServer;
            config.proxyServer = proxyServer;
            config.callServerUrl = callServerUrl;
            config.appKey = appKey;
            config.clientNameSpace = clientNameSpace;
            config.singlePage = singlePage;
            config.manypeoplePage = manypeoplePage;
        }

        /**
         * Each call yields a fresh VoipConfig, so the builder can be reused or changed afterwards
         * without altering configs already built.
         */
        public VoipConfig build() {
            VoipConfig config = new VoipConfig();
            applyConfig(config);
            return config;
        }
    }
}
