/*
 * Marker for artifacts whose content is a folder; it adds no methods.
 */
package com.torrotro.deployit.plugin.api.udm.artifact;

public interface FolderArtifact extends Artifact {
}
