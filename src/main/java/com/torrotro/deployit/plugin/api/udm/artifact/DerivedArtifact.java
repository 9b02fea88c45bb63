/*
 * An artifact built from a source artifact of type S, holding placeholder values and allowing
 * lookup of any property by name.
 */
package com.torrotro.deployit.plugin.api.udm.artifact;

import java.util.Map;

public interface DerivedArtifact<S extends SourceArtifact> extends Artifact {

    S getSourceArtifact();

    Map<String, String> getPlaceholders();

    Object getProperty(String name);
}
