/*
 * An artifact read from a file URI that receives its computed checksum and the placeholder names
 * found in it.
 */
package com.torrotro.deployit.plugin.api.udm.artifact;

import java.util.Set;

public interface SourceArtifact extends Artifact {

    String getFileUri();

    void setChecksum(String checksum);

    void setPlaceholders(Set<String> placeholders);
}
