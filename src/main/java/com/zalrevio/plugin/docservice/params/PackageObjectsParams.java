/*
 * Request parameters kept as plain mutable properties: a flat list of GUID strings, a tree of
 * PackageObjectsEntity nodes, a save-as flag with a local save path, and a zip file name with a
 * sub-system folder for the IO step. Nothing here checks or links the fields. Each getter returns
 * exactly what its setter stored, or the field default if the setter was never called.
 */
package com.zalrevio.plugin.docservice.params;

import java.util.List;

public class PackageObjectsParams extends BaseEntity {


    private List<String> guids;
    /**
     * Each child is the root of its own PackageObjectsEntity subtree of names and document GUIDs.
     */
    private List<PackageObjectsEntity> children;
    /**
     * This is a primitive boolean, so it reads false until setSaveAs is called, and it is never
     * null.
     */
    private boolean saveAs;
    private String localSavePath;
    // IO相关参数
    private String zipFileName;
    private String subSysFolder;

    public PackageObjectsParams() {

    }

    public List<String> getGuids() {
        return guids;
    }

    public void setGuids(List<String> guids) {
        this.guids = guids;
    }

    public List<PackageObjectsEntity> getChildren() {
        return children;
    }

    public void setChildren(List<PackageObjectsEntity> children) {
        this.children = children;
    }


    public boolean isSaveAs() {
        return saveAs;
    }

    public void setSaveAs(boolean saveAs) {
        this.saveAs = saveAs;
    }

    public String getLocalSavePath() {
        return localSavePath;
    }

    public void setLocalSavePath(String localSavePath) {
        this.localSavePath = localSavePath;
    }


    public String getZipFileName() {
        return zipFileName;
    }

    public void setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    public String getSubSysFolder() {
        return subSysFolder;
    }

    public void setSubSysFolder(String subSysFolder) {
        this.subSysFolder = subSysFolder;
    }

}
