// Plain stand-in for the RongCloud IMLib message annotation, written for this project (no server, no SDK code).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a MessageContent subclass with its object name and its storage flags. The stand-in reads
 * it for Message.getObjectName() and to decide whether a received message raises the unread count.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MessageTag {
    /** Not stored, not counted. */
    int NONE = 0;
    /** Stored in the conversation. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread (includes ISPERSISTED). */
    int ISCOUNTED = 3;
    /** Status message: neither stored nor counted. */
    int STATUS = 16;

    String value();

    int flag() default ISCOUNTED;
}
