/*
 * Writes one multipart part from a byte array: a disposition header, a binary content type, a
 * blank line, then the bytes.
 */
package com.net;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A part made from bytes, sent as a file named after the part.
 */
public class BytesBody extends MutilPartBody {
    private String name;

    public BytesBody(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
        this.length = bytes.length;
    }

    @Override
    public void put(DataOutputStream dos) throws FileUploadException {
        try {
            // The file name is the part name plus ".jpg", so part "photo" goes as photo.jpg.
            dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + ".jpg\"\r\n");
            dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            dos.write(bytes, 0, length);
        } catch (IOException e) {
            throw new FileUploadException(e);
        }
    }
}
