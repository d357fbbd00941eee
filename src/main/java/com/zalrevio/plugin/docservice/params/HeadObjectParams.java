package com.zalrevio.plugin.docservice.params;

/**
 * Metadata request for one document.
 */
public class HeadObjectParams extends BaseEntity {
    private String guid;

    public String getGuid() {
        return guid;
    }
}
