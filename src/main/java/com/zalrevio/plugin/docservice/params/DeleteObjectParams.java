package com.zalrevio.plugin.docservice.params;

/**
 * Delete request for one document.
 */
public class DeleteObjectParams extends BaseEntity {
    private String guid;

    public String getGuid() {
        return guid;
    }
}
