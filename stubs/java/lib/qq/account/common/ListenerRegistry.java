// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.account.common;

import java.util.HashMap;
import java.util.Map;

import lib.qq.api.UiCallback;

/** The callbacks waiting for an answer, by action; getListener hands one out once. */
public class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    private final Map<String, UiCallback> listeners = new HashMap<>();

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(String action, UiCallback listener) {
        listeners.put(action, listener);
    }

    public synchronized UiCallback getListener(String action) {
        return listeners.remove(action);
    }
}
