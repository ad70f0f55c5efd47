// Plain stand-in for the RongCloud text message body, written for this project (no SDK code).
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/** A plain text message; extra is a free string carried along. */
@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private String content;
    private String extra;

    public TextMessage() {
    }

    public TextMessage(byte[] data) {
        super(data);
        if (data == null) return;
        try {
            JSONObject o = new JSONObject(new String(data, UTF8));
            content = o.optString("content", null);
            extra = o.optString("extra", null);
            if (o.has("user")) setUserInfo(parseJsonToUserInfo(o.optJSONObject("user")));
        } catch (JSONException ignored) {
        }
    }

    public static TextMessage obtain(String text) {
        TextMessage m = new TextMessage();
        m.content = text;
        return m;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.put("content", content);
            if (extra != null) o.put("extra", extra);
            if (getJSONUserInfo() != null) o.put("user", getJSONUserInfo());
        } catch (JSONException ignored) {
        }
        return o.toString().getBytes(UTF8);
    }

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source.createByteArray());
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };

    @Override
    public String toString() {
        return "TextMessage{" + content + "}";
    }
}
