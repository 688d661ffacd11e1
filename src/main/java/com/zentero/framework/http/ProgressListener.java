package com.zentero.framework.http;

/** Told how many bytes of a request body are written so far, out of its total. */
public interface ProgressListener {

    void sendRequestProgressMessage(int pCurrentBytes, int pTotalBytes);
}
