/*
 * Checked exception carrying a message or cause plus an optional integer status code, which only
 * the two constructors taking statusCode set.
 */
package com.galbedex.base.util.exceptions;

/**
 * App异常基类
 */
public class BearException extends Exception {
    private static final long serialVersionUID = -2623309261327598087L;
    /**
     * -1 marks that no status code was supplied; getStatusCode returns it unchanged.
     */
    private int statusCode = -1;

    public BearException(Exception e) {
        super(e);
    }

    public BearException(String msg) {
        super(msg);
    }

    public BearException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public BearException(String msg, Exception cause) {
        super(msg, cause);
    }

    public BearException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
