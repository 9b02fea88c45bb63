// Stand-in for the remote-file library (see README): the stream helper this project calls.
package com.torrotro.overthere.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OverthereUtils {

    public static void write(InputStream from, OutputStream to) throws IOException {
        from.transferTo(to);
    }
}
