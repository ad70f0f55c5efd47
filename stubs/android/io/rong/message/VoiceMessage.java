// Plain stand-in for the RongCloud voice message body, written for this project (no SDK code).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/** A recorded voice clip: file Uri and length in seconds. */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private Uri uri;
    private int duration;
    private String extra;

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        super(data);
        if (data == null) return;
        try {
            JSONObject o = new JSONObject(new String(data, UTF8));
            String u = o.optString("uri", null);
            uri = u == null || u.isEmpty() ? null : Uri.parse(u);
            duration = o.optInt("duration");
            extra = o.optString("extra", null);
        } catch (JSONException ignored) {
        }
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage m = new VoiceMessage();
        m.uri = uri;
        m.duration = duration;
        return m;
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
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
            // Only the clip's Uri string is written, so the bytes carry no audio; the RongCloud
            // VoiceMessage writes the recorded audio itself, Base64-encoded, under "content".
            if (uri != null) o.put("uri", uri.toString());
            o.put("duration", duration);
            if (extra != null) o.put("extra", extra);
        } catch (JSONException ignored) {
        }
        return o.toString().getBytes(UTF8);
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel source) {
            return new VoiceMessage(source.createByteArray());
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
