package com.g1.adapter;

/**
 * A request made to the composition service, handed in by the caller.
 */
public interface Request {
    //--- Inner Classes ---
    public static class RequestException extends Exception {
    }
}
