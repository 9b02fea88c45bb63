// Stand-in for the remote-file library (see README): the host operating systems this project tells apart.
package com.torrotro.overthere;

public enum OperatingSystemFamily {
    UNIX, ZOS
}
