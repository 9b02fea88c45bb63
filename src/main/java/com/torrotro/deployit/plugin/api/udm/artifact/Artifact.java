/*
 * A configuration item with an OverthereFile that can be read and replaced, plus a check for
 * whether a named property exists.
 */
package com.torrotro.deployit.plugin.api.udm.artifact;

import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.overthere.OverthereFile;

public interface Artifact extends ConfigurationItem {

    OverthereFile getFile();

    void setFile(OverthereFile file);

    boolean hasProperty(String name);
}
