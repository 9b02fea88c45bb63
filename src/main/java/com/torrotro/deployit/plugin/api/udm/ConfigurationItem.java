/*
 * Root of the item types here: anything that has a string id.
 */
package com.torrotro.deployit.plugin.api.udm;

public interface ConfigurationItem {

    String getId();
}
