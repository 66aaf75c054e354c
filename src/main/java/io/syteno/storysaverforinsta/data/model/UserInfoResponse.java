package io.syteno.storysaverforinsta.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One account, found by id or by username.
 */
public class UserInfoResponse extends BaseResponse {

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }

    /**
     * The service describes an account the same way in the tray and here.
     */
    public static class User extends ReelsTrayResponse.Tray.User {
    }
}
