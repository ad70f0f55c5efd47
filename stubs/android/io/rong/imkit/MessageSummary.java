// Plain stand-in helper for the RongCloud IMKit screens, written for this project (no SDK code).
package io.rong.imkit;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/** One-line text for a message body, as the chat and list screens show it. */
public final class MessageSummary {
    private MessageSummary() {
    }

    public static String of(MessageContent content) {
        if (content == null) return "";
        if (content instanceof TextMessage) {
            String s = ((TextMessage) content).getContent();
            return s == null ? "" : s;
        }
        if (content instanceof ImageMessage) return "[图片]";
        if (content instanceof VoiceMessage) return "[语音]";
        return "[" + content.getClass().getSimpleName() + "]";
    }
}
