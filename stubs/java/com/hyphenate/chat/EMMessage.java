package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate (环信) IM SDK message: text or command, with string extensions.
 */
public class EMMessage {
    public enum Type { TXT, CMD }

    private final Type type;
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, Object> ext = new HashMap<String, Object>();
    private String from;
    private String to;
    private EMMessageBody body;

    EMMessage(Type type, String from) {
        this.type = type;
        this.from = from;
    }

    public static EMMessage createTxtSendMessage(String content, String toUser) {
        EMMessage message = createSendMessage(Type.TXT);
        message.setTo(toUser);
        message.addBody(new EMTextMessageBody(content));
        return message;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, EMCloud.currentUser());
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public Map<String, Object> ext() {
        return ext;
    }

    /**
     * Only String values are accepted here. The real SDK also has int, boolean, long and JSON
     * overloads, so app code that passes another type will not compile against this stub.
     */
    public void setAttribute(String key, String value) {
        ext.put(key, value);
    }

    public String getStringAttribute(String key, String def) {
        Object value = ext.get(key);
        return value instanceof String ? (String) value : def;
    }
}
