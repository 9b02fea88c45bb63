// Stand-in for the remote-file library (see README): a file on a host, with the members this project calls.
package com.torrotro.overthere;

import java.io.OutputStream;

public interface OverthereFile {

    OverthereConnection getConnection();

    OverthereFile getFile(String child);

    String getPath();

    String getName();

    boolean exists();

    boolean isFile();

    boolean isDirectory();

    long length();

    OutputStream getOutputStream();

    void mkdirs();

    void copyTo(OverthereFile dest);
}
