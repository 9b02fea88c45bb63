/*
 * Serializable supplier that always returns the one WorkDir it was built with, whatever thread
 * calls it.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.repository.WorkDir;

import java.io.Serializable;
import java.util.function.Supplier;

class WorkDirSupplier implements Supplier<WorkDir>, Serializable {

    private final WorkDir workDir;

    WorkDirSupplier(WorkDir workDir) {
        this.workDir = workDir;
    }

    @Override
    public WorkDir get() {
        return workDir;
    }
}
