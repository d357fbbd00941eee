package com.zalrevio.plugin.docservice.params;

import java.util.List;

/**
 * Metadata request for several documents.
 */
public class HeadObjectsParams extends BaseEntity {
    private List<String> guids;

    public List<String> getGuids() {
        return guids;
    }
}
