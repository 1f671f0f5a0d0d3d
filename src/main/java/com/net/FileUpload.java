/*
 * Sends a multipart/form-data POST over HttpURLConnection and returns the response body as one
 * string. doUpload checks the URL and the entity's parts, then configures the connection. It
 * writes each part between delimiter lines of the fixed boundary, then the closing delimiter, and
 * reads the reply after flushing. URL and I/O failures surface as FileUploadException.
 */
package com.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class FileUpload {
    private static final String BOUNDARY = "---------7d4a6d158c9";
    /**
     * BOUNDARY is a compile-time constant, so getBoundary already returns it while this field is
     * initialized; END is the closing delimiter: two dashes, the boundary, two dashes, CRLF.
     */
    private static final String END = "--" + getBoundary() + "--\r\n";

    protected static final String getBoundary() {
        return BOUNDARY;
    }

    public String doUpload(String targetURL, MutilPartEntity entity) throws FileUploadException {
        HttpURLConnection conn;
        URL url;
        List<MutilPartBody> bodyList;
        // Only a prefix check: any string starting with "http", https included, passes here, and a
        // malformed rest fails later in new URL.
        if (targetURL == null || targetURL.length() <= 0 || !targetURL.startsWith("http")) {
            throw new FileUploadException(
                    "#doUpload(String targetURL, List<MutilPartBody> bodyList)# targetURL invalid, " + targetURL);
        }
        bodyList = entity.getBodyList();
        if (bodyList == null || bodyList.size() <= 0) {
            throw new FileUploadException(
                    "#doUpload(String targetURL, List<MutilPartBody> bodyList)# bodyList is empty");
        }

        StringBuilder returnSb = new StringBuilder();

        try {
            url = new URL(targetURL);
        } catch (MalformedURLException e) {
            throw new FileUploadException(e);
        }

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
        } catch (IOException e) {
            throw new FileUploadException(e);
        }

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        conn.setReadTimeout(50000);
        conn.setConnectTimeout(50000);

        conn.setRequestProperty("connection", "Keep-Alive");
        // The header and every delimiter use this class's boundary, not entity.getBoundary(), so a
        // boundary set on the entity does not reach the request.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + FileUpload.getBoundary());

        // Write each part, then read the whole response
        try {
            DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());
            for (int i = 0; i < bodyList.size(); i++) {
                dataOutputStream.writeBytes("--" + FileUpload.getBoundary());
                dataOutputStream.writeBytes("\r\n");
                MutilPartBody body = bodyList.get(i);
                body.put(dataOutputStream);
                // Inside the loop i is always below size, so a CRLF ends every part, the last one
                // included, before the closing delimiter.
                if (i != bodyList.size()) {
                    dataOutputStream.writeBytes("\r\n");
                }
            }

            dataOutputStream.writeBytes(FileUpload.END);

            dataOutputStream.flush();
            InputStream inputStream = conn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine = null;
            // readLine drops line terminators, so a multi-line response comes back joined with no
            // separators.
            while ((inputLine = in.readLine()) != null) {
                returnSb.append(inputLine);
            }

            dataOutputStream.close();
            in.close();
        } catch (IOException e) {
            conn.disconnect();
            throw new FileUploadException(e);
        }

        conn.disconnect();

        return returnSb.toString();
    }
}
