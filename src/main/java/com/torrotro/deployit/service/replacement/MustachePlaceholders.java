/*
 * Gives a Mustache compiler with HTML escaping turned off, so values are inserted verbatim.
 */
package com.torrotro.deployit.service.replacement;

import com.samskivert.mustache.Mustache;

public class MustachePlaceholders {

    public static Mustache.Compiler newMustacheCompiler() {
        return Mustache.compiler().escapeHTML(false);
    }
}
