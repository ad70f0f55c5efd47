/*
 * A custom IM message. encode writes its fields to one flat JSON object as UTF-8 bytes, and the
 * byte-array constructor reads them back; the Parcelable CREATOR uses the same constructor. obtain
 * builds a message to send. User info from the base class travels under the "user" key only when
 * it is set. obtain and decoding both store "" for a missing extra, and getExtra also covers a
 * message made with the bare constructor.
 */
package com.obvatro.widget;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The app's own chat message between doctor and patient: a consultation package ("voice") or the
 * end of a consultation ("done", with the order id as extra). Its body travels as JSON; App
 * registers the class with the IM.
 */
@MessageTag(value = "OB:CustomMsg", flag = MessageTag.ISCOUNTED)
public class RCustomMessage extends MessageContent {
    private String targetId;
    private String targetName;
    private String sendUserId;
    private String sendUserName;
    private String type;
    private String extra;

    public RCustomMessage() {
    }

    /**
     * Rebuilds a message from the bytes encode() wrote.
     */
    public RCustomMessage(byte[] data) {
        super(data);
        // With null data every field stays null; getExtra still returns "".
        if (data == null) {
            return;
        }
        try {
            // A body that is not valid JSON is only logged, and the message keeps all its fields
            // null. A missing key gives null for every field except extra, which gets "".
            JSONObject object = new JSONObject(new String(data, StandardCharsets.UTF_8));
            targetId = object.optString("targetId", null);
            targetName = object.optString("targetName", null);
            sendUserId = object.optString("sendUserId", null);
            sendUserName = object.optString("sendUserName", null);
            type = object.optString("type", null);
            extra = object.optString("extra", "");
            // User info is restored only when the sender attached it, which matches the check in
            // encode.
            if (object.has("user")) {
                setUserInfo(parseJsonToUserInfo(object.optJSONObject("user")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param targetId     the receiver (the patient's id)
     * @param targetName   the receiver's name, "" when not known
     * @param sendUserId   the sender (the doctor's id)
     * @param sendUserName the sender's name
     * @param type         what the message is: "voice", "video" or "done"
     * @param extra        what goes with it: the type again for a package, the order id for "done"
     */
    public static RCustomMessage obtain(String targetId, String targetName, String sendUserId,
                                        String sendUserName, String type, String extra) {
        RCustomMessage message = new RCustomMessage();
        message.targetId = targetId;
        message.targetName = targetName;
        message.sendUserId = sendUserId;
        message.sendUserName = sendUserName;
        message.type = type;
        // A null extra is stored as "", so encode always writes a string for it.
        message.extra = extra == null ? "" : extra;
        return message;
    }

    /**
     * Never null: callers switch on it.
     */
    public String getExtra() {
        return extra == null ? "" : extra;
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            object.put("targetId", targetId);
            object.put("targetName", targetName);
            object.put("sendUserId", sendUserId);
            object.put("sendUserName", sendUserName);
            object.put("type", type);
            object.put("extra", extra);
            if (getJSONUserInfo() != null) {
                object.put("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // UTF-8 is used on both sides, so Chinese names survive the round trip through encode and
        // the byte-array constructor.
        return object.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static final Creator<RCustomMessage> CREATOR = new Creator<RCustomMessage>() {
        @Override
        public RCustomMessage createFromParcel(Parcel source) {
            // The parcel's byte array goes through the same JSON decoding as bytes that come from
            // the IM.
            return new RCustomMessage(source.createByteArray());
        }

        @Override
        public RCustomMessage[] newArray(int size) {
            return new RCustomMessage[size];
        }
    };

    @Override
    public String toString() {
        return "RCustomMessage{type=" + type + ", extra=" + extra + "}";
    }
}
