package com.zalrevio.gaode_map_location.callback;

import org.json.JSONObject;

/**
 * Result of one LocationHelper.start: either a location or an error.
 */
public interface LocationListener {

    void onReceiveLocation(JSONObject data);

    void onError(int code, String message);
}
