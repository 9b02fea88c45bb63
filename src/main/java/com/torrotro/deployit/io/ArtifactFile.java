/*
 * Base for artifact-backed files. Subclasses report whether the artifact can be resolved, supply
 * the raw stream and the copy with config, and provide getLazyFile. All the OverthereFile
 * operations here forward to the file that getLazyFile returns, calling it anew each time.
 */
package com.torrotro.deployit.io;

import com.torrotro.overthere.OverthereConnection;
import com.torrotro.overthere.OverthereFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class ArtifactFile implements OverthereFile {

    public abstract boolean isResolvable();

    public abstract boolean isResolved();

    public abstract InputStream getRawStream();

    /**
     * Must not return null, or every forwarding method throws NullPointerException.
     */
    protected abstract OverthereFile getLazyFile();

    /**
     * Unlike copyTo below, the copy takes a config map, and subclasses decide how to use it.
     */
    public abstract void copyToWithConfig(OverthereFile dest, Map<String, String> config);

    @Override
    public OverthereConnection getConnection() {
        return getLazyFile().getConnection();
    }

    @Override
    public OverthereFile getFile(String child) {
        return getLazyFile().getFile(child);
    }

    @Override
    public String getPath() {
        return getLazyFile().getPath();
    }

    @Override
    public String getName() {
        return getLazyFile().getName();
    }

    @Override
    public boolean exists() {
        return getLazyFile().exists();
    }

    @Override
    public boolean isFile() {
        return getLazyFile().isFile();
    }

    @Override
    public boolean isDirectory() {
        return getLazyFile().isDirectory();
    }

    @Override
    public long length() {
        return getLazyFile().length();
    }

    @Override
    public OutputStream getOutputStream() {
        return getLazyFile().getOutputStream();
    }

    @Override
    public void mkdirs() {
        getLazyFile().mkdirs();
    }

    @Override
    public void copyTo(OverthereFile dest) {
        // Forwards without any config, so it never goes through copyToWithConfig.
        getLazyFile().copyTo(dest);
    }
}
