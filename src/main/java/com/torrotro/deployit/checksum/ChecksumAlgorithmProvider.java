/*
 * A single-method source of a MessageDigest, so a lambda can provide one.
 */
package com.torrotro.deployit.checksum;

import java.security.MessageDigest;

public interface ChecksumAlgorithmProvider {

    MessageDigest getMessageDigest();
}
