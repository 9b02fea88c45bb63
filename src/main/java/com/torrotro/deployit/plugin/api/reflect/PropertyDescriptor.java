/*
 * Describes a property through the kind it has.
 */
package com.torrotro.deployit.plugin.api.reflect;

public interface PropertyDescriptor {

    PropertyKind getKind();
}
