/*
 * A tree node that holds a name, a list of document GUID strings and child nodes of the same type,
 * so one root can describe a nested package. All three fields are plain mutable properties, and
 * the constructor leaves them null.
 */
package com.zalrevio.plugin.docservice.params;

import java.util.List;

public class PackageObjectsEntity {
    private String name;
    private List<String> documentGuids;
    /**
     * The tree can be nested to any depth, and nothing here stops a node from being reached twice.
     */
    private List<PackageObjectsEntity> children;

    public PackageObjectsEntity() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(List<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public List<PackageObjectsEntity> getChildren() {
        return children;
    }

    public void setChildren(List<PackageObjectsEntity> children) {
        this.children = children;
    }

}
