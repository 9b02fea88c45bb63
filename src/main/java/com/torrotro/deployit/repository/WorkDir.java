/*
 * Serializable holder of a local directory. newFile gives a LocalFile for a name resolved under
 * that directory.
 */
package com.torrotro.deployit.repository;

import com.torrotro.overthere.local.LocalFile;

import java.io.File;
import java.io.Serializable;

public class WorkDir implements Serializable {

    private final File dir;

    public WorkDir(File dir) {
        this.dir = dir;
    }

    public LocalFile newFile(String name) {
        return LocalFile.valueOf(new File(dir, name));
    }
}
