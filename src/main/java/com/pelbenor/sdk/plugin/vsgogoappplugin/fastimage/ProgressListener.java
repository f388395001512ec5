/*
 * Callback for a URL's download progress, given as bytes read out of total bytes, plus a
 * granularity percentage that the listener supplies.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.fastimage;

public interface ProgressListener {
    void onProgress(String url, long bytesRead, long totalBytes);
    float getGranularityPercentage();
}
