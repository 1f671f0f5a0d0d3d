/*
 * Base for one part of a multipart body: FileUpload writes the delimiter line, calls put to write
 * everything of this part, then a CRLF.
 */
package com.net;

import java.io.DataOutputStream;

public abstract class MutilPartBody {
    protected byte[] bytes;

    protected int length;

    /**
     * @return the bytes
     */
    public byte[] getBytes() {
        return this.bytes;
    }

    /**
     * @return the length
     */
    public int getLength() {
        return this.length;
    }

    public abstract void put(DataOutputStream dos) throws FileUploadException;
}
