package com.zalrevio.plugin.docservice.params;

import java.util.List;

/**
 * Delete request for several documents.
 */
public class DeleteObjectsParams extends BaseEntity {
    private List<String> guids;

    public List<String> getGuids() {
        return guids;
    }
}
