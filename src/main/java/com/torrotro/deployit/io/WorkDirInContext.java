/*
 * A Supplier that returns the WorkDir set for the current thread through the static set method.
 * All instances share the same thread-local, and get returns null on a thread where nothing was
 * set.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.repository.WorkDir;

import java.io.Serializable;
import java.util.function.Supplier;

public class WorkDirInContext implements Supplier<WorkDir>, Serializable {

    /**
     * Being static, it is not part of a serialized instance, so a deserialized supplier reads the
     * current thread's value.
     */
    private static final ThreadLocal<WorkDir> CURRENT = new ThreadLocal<>();

    public static void set(WorkDir workDir) {
        CURRENT.set(workDir);
    }

    @Override
    public WorkDir get() {
        return CURRENT.get();
    }
}
