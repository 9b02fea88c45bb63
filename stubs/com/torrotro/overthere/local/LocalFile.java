// Stand-in for the remote-file library (see README): an OverthereFile on a java.io.File of this machine.
// A LocalFile made with a z/OS connection stands in for a folder on a z/OS host.
package com.torrotro.overthere.local;

import com.torrotro.overthere.OperatingSystemFamily;
import com.torrotro.overthere.OverthereConnection;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.util.OverthereUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class LocalFile implements OverthereFile {

    private final OverthereConnection connection;
    private final File file;

    public LocalFile(OverthereConnection connection, File file) {
        this.connection = connection;
        this.file = file;
    }

    public static LocalFile valueOf(File file) {
        // This stub always gives a UNIX connection, whereas the library's valueOf uses the local
        // connection, whose operating system is that of this machine.
        return new LocalFile(new OverthereConnection(OperatingSystemFamily.UNIX), file);
    }

    public File getFile() {
        return file;
    }

    @Override
    public OverthereConnection getConnection() {
        return connection;
    }

    @Override
    public LocalFile getFile(String child) {
        return new LocalFile(connection, new File(file, child));
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void mkdir() {
        file.mkdir();
    }

    @Override
    public void mkdirs() {
        file.mkdirs();
    }

    @Override
    public void copyTo(OverthereFile dest) {
        if (isDirectory()) {
            dest.mkdirs();
            for (File child : file.listFiles()) {
                getFile(child.getName()).copyTo(dest.getFile(child.getName()));
            }
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = dest.getOutputStream()) {
            OverthereUtils.write(in, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
