// Plain stand-in for the RongCloud image message body, written for this project (no SDK code).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/** A picture message: thumbnail and local/remote Uris. */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String extra;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        super(data);
        if (data == null) return;
        try {
            JSONObject o = new JSONObject(new String(data, UTF8));
            thumUri = parse(o.optString("thumb", null));
            localUri = parse(o.optString("local", null));
            remoteUri = parse(o.optString("imageUri", null));
            extra = o.optString("extra", null);
        } catch (JSONException ignored) {
        }
    }

    private static Uri parse(String s) {
        return s == null || s.isEmpty() ? null : Uri.parse(s);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage m = new ImageMessage();
        m.thumUri = thumUri;
        m.localUri = localUri;
        return m;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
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
            // The thumbnail is written only as its Uri string under "thumb", so the bytes carry no
            // image data; the RongCloud ImageMessage writes a Base64 thumbnail under "content".
            if (thumUri != null) o.put("thumb", thumUri.toString());
            if (localUri != null) o.put("local", localUri.toString());
            if (remoteUri != null) o.put("imageUri", remoteUri.toString());
            if (extra != null) o.put("extra", extra);
        } catch (JSONException ignored) {
        }
        return o.toString().getBytes(UTF8);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source.createByteArray());
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
