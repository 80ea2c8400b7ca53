/* Stand-in for the RongCloud IMKit (not served by any registry here): marks a message provider
   with the message class it renders. */
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Whether a failed or pending send shows a warning mark in the conversation list. */
    boolean showWarning() default true;
}
