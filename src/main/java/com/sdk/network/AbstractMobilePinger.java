package com.sdk.network;

/**
 * Pings an address over the cellular network and tells the listener how it went.
 */
public abstract class AbstractMobilePinger {

    public interface PingListener {
        void onSuccess(int subID);

        void onException(Exception e);
    }
}
