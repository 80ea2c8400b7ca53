/* Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry here): the
   library's own base activity; the app only uses its class name as a log tag. */
package com.jph.takephoto.app;

import android.app.Activity;

/**
 * The library's ready-made photo-taking activity.
 */
public class TakePhotoActivity extends Activity {
}
