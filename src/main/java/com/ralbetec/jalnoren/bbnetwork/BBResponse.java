package com.ralbetec.jalnoren.bbnetwork;

/**
 * The servers' answer: a result code (0 is success), its message and the data.
 */
public class BBResponse<T> {
    private int resultCode;
    private String resultMessage;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }
}
