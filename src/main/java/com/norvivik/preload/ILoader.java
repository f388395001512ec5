package com.norvivik.preload;

import java.io.File;

/**
 * A download task kept by LoaderManager until it ends or is cancelled.
 */
public abstract class ILoader {

    public abstract void cancel();

    /**
     * Makes the local directory and drops its old version mark; the loader writes the mark
     * again once everything is loaded.
     */
    protected void prepareLocalDir(String dir, String versionFile) {
        File localDir = new File(dir);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        File verFile = new File(versionFile);
        if (verFile.exists()) {
            verFile.delete();
        }
    }
}
