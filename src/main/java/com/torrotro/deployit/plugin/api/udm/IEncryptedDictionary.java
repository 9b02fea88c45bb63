/*
 * A dictionary that also exposes a separate map of encrypted entries.
 */
package com.torrotro.deployit.plugin.api.udm;

import java.util.Map;

public interface IEncryptedDictionary extends IDictionary {

    Map<String, String> getEncryptedEntries();
}
