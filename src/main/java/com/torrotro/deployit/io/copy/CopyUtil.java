/*
 * Static helpers for folder artifacts: detect a stripComponents property and build ArchiveOptions.
 */
package com.torrotro.deployit.io.copy;

import com.torrotro.deployit.plugin.api.udm.base.BaseDeployableFolderArtifact;

import java.util.Set;

public class CopyUtil {

    public static boolean isDeployableFileFolder(BaseDeployableFolderArtifact bfa) {
        // The answer depends only on the artifact's hasProperty.
        return bfa.hasProperty("stripComponents");
    }

    /**
     * stripComponents is unboxed, so passing null throws NullPointerException.
     */
    public static ArchiveOptions newArchiveOptionsForFolder(BaseDeployableFolderArtifact bfa, Integer stripComponents, Set<String> members) {
        return new ArchiveOptions(stripComponents, members);
    }

    public static ArchiveOptions newArchiveOptionsFromDefaultCopyStrategy(BaseDeployableFolderArtifact bfa) {
        // Always returns the default: nothing stripped and every path included.
        return ArchiveOptions.newDefaultInstance();
    }
}
