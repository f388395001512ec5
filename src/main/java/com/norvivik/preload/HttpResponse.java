package com.norvivik.preload;

/**
 * Status code and body text of one HttpRequester request.
 */
public class HttpResponse {

    public int responseCode;

    public String body;
}
