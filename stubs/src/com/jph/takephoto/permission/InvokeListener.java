/* Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry here): asked
   before each TakePhoto call whether it may run now. */
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

/**
 * Answers the permission state for a TakePhoto call.
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
