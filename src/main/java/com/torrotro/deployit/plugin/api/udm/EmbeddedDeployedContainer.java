/*
 * A configuration item with a settable id, a name and a container item of type C.
 */
package com.torrotro.deployit.plugin.api.udm;

public interface EmbeddedDeployedContainer<D, C extends ConfigurationItem> extends ConfigurationItem {

    void setId(String id);

    String getName();

    C getContainer();
}
