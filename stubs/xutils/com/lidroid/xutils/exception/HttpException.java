/*
 * Stand-in for xUtils 2 (not served by any registry): a failed request, with its HTTP status when there was one.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * The status is folded into the message; xUtils keeps it apart for getExceptionCode(), which
     * this stub lacks.
     */
    public HttpException(int exceptionCode, String detailMessage) {
        super(exceptionCode + " " + detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
