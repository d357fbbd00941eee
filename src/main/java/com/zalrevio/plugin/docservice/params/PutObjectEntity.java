/*
 * Holds three string properties: a local file path, a sub-system folder and a file name, with only
 * getters and setters. No constructor is declared, so the implicit one leaves all three fields
 * null.
 */
package com.zalrevio.plugin.docservice.params;

public class PutObjectEntity {
    private String localFilePath;
    private String subSysFolder;
    private String fileName;


    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getSubSysFolder() {
        return subSysFolder;
    }

    public void setSubSysFolder(String subSysFolder) {
        this.subSysFolder = subSysFolder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
