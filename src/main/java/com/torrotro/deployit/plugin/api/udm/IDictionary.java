/*
 * A configuration item holding a map of named entries used as placeholder values.
 */
package com.torrotro.deployit.plugin.api.udm;

import java.util.Map;

public interface IDictionary extends ConfigurationItem {

    Map<String, String> getEntries();
}
