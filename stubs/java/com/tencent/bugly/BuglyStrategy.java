// Plain stand-in for Tencent Bugly's BuglyStrategy (see Bugly.java: the real SDK contacts
// Tencent's servers, which this project must never contact). It keeps the app channel.
package com.tencent.bugly;

public class BuglyStrategy {

    public String appChannel;

    public BuglyStrategy setAppChannel(String channel) {
        this.appChannel = channel;
        return this;
    }
}
