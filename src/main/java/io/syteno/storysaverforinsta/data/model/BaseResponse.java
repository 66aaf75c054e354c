package io.syteno.storysaverforinsta.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base response object for all data objects that will be fetched from the backend
 */
public class BaseResponse {

    /**
     * Filled by Gson from the JSON "status" key; stays null when the key is absent.
     */
    @SerializedName("status")
    protected String status;

    public String getStatus() {
        return status;
    }
}
