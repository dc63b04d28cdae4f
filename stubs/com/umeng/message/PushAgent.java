// stubs/: plain stand-in for UMeng's push SDK: no push service is reached. Registering answers a device
// token made here, aliases are kept in memory, and the handlers are kept for the messages and clicks.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * register calls back at once, on the calling thread, with a random token that changes each
 * launch. Alias callbacks also run on the calling thread, and addAlias keeps one alias per type,
 * replacing any earlier one.
 */
public class PushAgent {
    private static PushAgent instance;
    private final String deviceToken = UUID.randomUUID().toString();
    private final Map<String, String> aliases = new HashMap<>();
    private UHandler messageHandler;
    private UHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(deviceToken);
    }

    public UHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(UHandler handler) {
        messageHandler = handler;
    }

    public UHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UHandler handler) {
        notificationClickHandler = handler;
    }

    public synchronized void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.put(type, alias);
        callBack.onMessage(true, "");
    }

    public synchronized void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean found = alias.equals(aliases.get(type));
        if (found) {
            aliases.remove(type);
        }
        callBack.onMessage(found, found ? "" : "alias not found");
    }

    public synchronized Map<String, String> getAliases() {
        return new HashMap<>(aliases);
    }
}
