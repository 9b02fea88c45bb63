// Stand-in for the remote-file library (see README): a connection only tells its host's operating system.
package com.torrotro.overthere;

import java.io.Serializable;

public class OverthereConnection implements Serializable {

    private final OperatingSystemFamily hostOperatingSystem;

    public OverthereConnection(OperatingSystemFamily hostOperatingSystem) {
        this.hostOperatingSystem = hostOperatingSystem;
    }

    public OperatingSystemFamily getHostOperatingSystem() {
        return hostOperatingSystem;
    }
}
