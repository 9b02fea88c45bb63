/*
 * A file with a java.io.File on local disk behind it.
 */
package com.torrotro.deployit.io;

import java.io.File;

public interface LocalFileBased {

    File getLocalFile();
}
