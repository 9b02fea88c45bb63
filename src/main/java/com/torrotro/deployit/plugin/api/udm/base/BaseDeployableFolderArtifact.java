/*
 * Abstract folder source artifact that stores a regex for executable file names and leaves
 * everything else to subclasses.
 */
package com.torrotro.deployit.plugin.api.udm.base;

import com.torrotro.deployit.plugin.api.udm.artifact.FolderArtifact;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;

public abstract class BaseDeployableFolderArtifact implements SourceArtifact, FolderArtifact {

    /**
     * Null until it is set.
     */
    private String executableFileNamesRegex;

    public String getExecutableFileNamesRegex() {
        return executableFileNamesRegex;
    }

    public void setExecutableFileNamesRegex(String executableFileNamesRegex) {
        this.executableFileNamesRegex = executableFileNamesRegex;
    }
}
