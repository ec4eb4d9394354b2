/*
 * Stand-in for China Mobile's one-click auth SDK (a sign-in service that cannot be had here).
 * loginAuth answers the listener on the SIM it sees: resultCode 103000 and a fresh token for a CMCC
 * SIM with a line number, 103111 otherwise.
 */
package com.cmic.gen.sdk.view;

public class GenAuthThemeConfig {

    private GenLoginClickListener logBtnClickListener;

    public static class Builder {

        private final GenAuthThemeConfig config = new GenAuthThemeConfig();

        public Builder setLogBtnClickListener(GenLoginClickListener listener) {
            config.logBtnClickListener = listener;
            return this;
        }

        public GenAuthThemeConfig build() {
            return config;
        }
    }
}
