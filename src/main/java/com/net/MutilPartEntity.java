/*
 * Holds the ordered list of parts and a boundary string for a multipart upload;
 * FileUpload.doUpload reads only the part list.
 */
package com.net;

import java.util.ArrayList;
import java.util.List;

public class MutilPartEntity {
    private static final String BOUNDARY = "---------7d4a6d158c9";
    private String boundary;
    public MutilPartEntity() {
        // Same literal as the boundary FileUpload writes.
        boundary = MutilPartEntity.BOUNDARY;
    }

    public MutilPartEntity(String boundary, List<MutilPartBody> bodyList) {
        this.boundary = boundary;
        this.bodyList = bodyList;
    }

    public MutilPartEntity(List<MutilPartBody> bodyList) {
        boundary = MutilPartEntity.BOUNDARY;
        this.bodyList = bodyList;
    }

    private List<MutilPartBody> bodyList;

    /**
     * The list is created on first add, so getBodyList returns null until a body is added or a
     * list is set, and doUpload rejects that null as it does an empty list. A list passed in is
     * kept as the same object, so adds change it.
     */
    public void addBody(MutilPartBody body) {
        if (bodyList == null) {
            bodyList = new ArrayList<MutilPartBody>();
        }
        bodyList.add(body);
    }

    public List<MutilPartBody> getBodyList() {
        return bodyList;
    }

    public void setBodyList(List<MutilPartBody> bodyList) {
        this.bodyList = bodyList;
    }

    public String getBoundary() {
        return boundary;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }
}
