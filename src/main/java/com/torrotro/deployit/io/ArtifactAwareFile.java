/*
 * A file that can return the artifact it belongs to.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.plugin.api.udm.artifact.Artifact;

public interface ArtifactAwareFile {

    Artifact underlyingArtifact();
}
