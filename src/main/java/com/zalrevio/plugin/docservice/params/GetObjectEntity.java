package com.zalrevio.plugin.docservice.params;

import java.util.Map;

/**
 * One download: the document, where to save it (a path ending in / is a folder) and extra query parameters.
 */
public class GetObjectEntity {
    private String guid;
    private String localSavePath;
    private Map<String, String> parameters;

    public String getGuid() {
        return guid;
    }

    public String getLocalSavePath() {
        return localSavePath;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
