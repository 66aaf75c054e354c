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

    public static class User {

        @SerializedName("pk")
        private String pk;
        @SerializedName("username")
        private String username;
        @SerializedName("profile_pic_url")
        private String profilePicUrl;

        public String getPk() {
            return pk;
        }

        public String getUsername() {
            return username;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }
    }
}
