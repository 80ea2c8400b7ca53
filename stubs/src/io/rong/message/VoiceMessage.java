/* Stand-in for the RongCloud IM SDK (not served by any registry here): a voice message body, a
   local recording and its length in seconds. Nothing records voice here, so none is made. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }
}
