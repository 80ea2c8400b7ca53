/*
 * Unchecked exception, a NullPointerException subtype, carrying only a message.
 */
package com.galbedex.base.util.exceptions;

public class SmWrongCallBackTypeException extends NullPointerException {

    public SmWrongCallBackTypeException(String msg){
        super(msg);
    }
}
