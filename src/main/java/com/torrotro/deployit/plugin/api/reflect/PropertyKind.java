/*
 * Kinds a property can have: scalars, references to CIs, and string collections or maps.
 */
package com.torrotro.deployit.plugin.api.reflect;

public enum PropertyKind {
    BOOLEAN, INTEGER, STRING, ENUM, DATE, CI, SET_OF_CI, LIST_OF_CI, SET_OF_STRING, LIST_OF_STRING, MAP_STRING_STRING
}
