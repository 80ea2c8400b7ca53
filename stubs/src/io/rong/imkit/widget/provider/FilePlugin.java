/* Stand-in for the RongCloud IMKit (not served by any registry here): the kit's file plugin of
   the default panel. Like the picture plugin it sends nothing; the app removes it from its panel. */
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.plugin.ImagePlugin;

public class FilePlugin extends ImagePlugin {
    @Override
    public String obtainTitle(Context context) {
        return "文件";
    }
}
