/*
 * Checked exception carrying only a message; the audio manager throws it when no file results.
 */
package com.galbedex.base.util.exceptions;

public class ReturnJsonCodeException extends Exception {

    public ReturnJsonCodeException(String msg) {
        super(msg);
    }

}
