/* Stand-in for the RongCloud IMKit (not served by any registry here): the kit's emoji renderer.
   The platform draws emoji characters itself, so the text is left as it is. */
package io.rong.imkit.emoticon;

import android.text.Spannable;

public class AndroidEmoji {
    public static CharSequence ensure(Spannable spannable) {
        return spannable;
    }
}
