/*
 * Converts a source artifact's OverthereFile into a java.io.File on this machine. A LocalFileBased
 * wrapper is unwrapped to its local file, and any other file is treated as a LocalFile.
 */
package com.torrotro.xldeploy.packager.placeholders;

import com.torrotro.deployit.io.LocalFileBased;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;

import java.io.File;

public class PlaceholdersUtil {

    public static class SourceArtifactUtil {

        private final SourceArtifact sourceArtifact;

        public SourceArtifactUtil(SourceArtifact sourceArtifact) {
            this.sourceArtifact = sourceArtifact;
        }

        public File toLocalFile() {
            OverthereFile file = sourceArtifact.getFile();
            // A file that is neither LocalFileBased nor LocalFile fails the cast with a
            // ClassCastException.
            return file instanceof LocalFileBased ? ((LocalFileBased) file).getLocalFile() : ((LocalFile) file).getFile();
        }
    }
}
