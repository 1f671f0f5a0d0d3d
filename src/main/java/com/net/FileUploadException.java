/*
 * Checked exception that FileUpload uses to wrap URL and I/O failures or to report invalid
 * arguments with a message.
 */
package com.net;

public class FileUploadException extends Exception {

	private static final long serialVersionUID = 5210647778093944667L;

	public FileUploadException() {
        super();
    }

    public FileUploadException(Exception e) {
        super(e);
    }

    public FileUploadException(String message) {
        super(message);
    }
}
