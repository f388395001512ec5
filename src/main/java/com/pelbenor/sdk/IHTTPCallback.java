/*
 * Receives HTTP.POST results: failure text or response body.
 */
package com.pelbenor.sdk;

public interface IHTTPCallback {
    public void onFailure(String data);
    public void onResponse(String data);
}
