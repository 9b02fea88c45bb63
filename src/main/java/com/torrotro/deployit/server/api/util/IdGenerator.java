/*
 * Builds a child id by joining the parent's id and the name with a slash, so "Infrastructure/host"
 * and "app" give "Infrastructure/host/app".
 */
package com.torrotro.deployit.server.api.util;

import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;

public class IdGenerator {

    public static String generateId(ConfigurationItem parent, String name) {
        return parent.getId() + "/" + name;
    }
}
