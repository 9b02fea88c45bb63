/*
 * Holds one shared StreamerFactory, created when the class loads, and fetchStreamFactory returns
 * it to every caller.
 */
package com.torrotro.deployit.util;

import com.torrotro.xldeploy.packager.io.StreamerFactory;

public class StreamFactoryUtil {

    private static final StreamerFactory STREAMER_FACTORY = new StreamerFactory();

    public static StreamerFactory fetchStreamFactory() {
        return STREAMER_FACTORY;
    }
}
