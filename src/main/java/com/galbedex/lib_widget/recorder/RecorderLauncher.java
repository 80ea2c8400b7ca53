/*
 * Starts a recorder activity for a result: ShortRecorderActivityKit below API level 21,
 * ShortRecorderActivity from 21 on, so the result reaches the caller's onActivityResult under
 * requestCode.
 */
package com.galbedex.lib_widget.recorder;

import android.app.Activity;
import android.content.Intent;

public class RecorderLauncher {

    public static void startRecorderForResult(Activity context, int requestCode){
        if (android.os.Build.VERSION.SDK_INT < 21)
            context.startActivityForResult(new Intent(context, ShortRecorderActivityKit.class), requestCode);
        else
            context.startActivityForResult(new Intent(context, ShortRecorderActivity.class),requestCode);
    }
}
