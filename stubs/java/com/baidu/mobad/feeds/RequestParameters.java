package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu mobads SDK's request settings (not served here). The settings are taken and not
 * used, since the stand-in answers every request with no ad.
 */
public class RequestParameters {

    public static class Builder {
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
