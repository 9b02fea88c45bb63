// Stand-in for the remote-file library (see README): a connection only tells its host's operating system.
package com.torrotro.overthere;

public class OverthereConnection {

    private final OperatingSystemFamily hostOperatingSystem;

    public OverthereConnection(OperatingSystemFamily hostOperatingSystem) {
        this.hostOperatingSystem = hostOperatingSystem;
    }

    public OperatingSystemFamily getHostOperatingSystem() {
        return hostOperatingSystem;
    }
}
