/*
 * Gson target for the reels-tray reply: one Tray per account that has stories, each naming that
 * account's pk, username, full name and profile picture URL. UserInfoResponse reuses the User
 * class, so any field added there changes both replies.
 */
package io.syteno.storysaverforinsta.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The accounts that currently have stories.
 */
public class ReelsTrayResponse extends BaseResponse {

    @SerializedName("tray")
    private List<Tray> tray;

    public List<Tray> getTray() {
        return tray;
    }

    public static class Tray {

        @SerializedName("user")
        private User user;

        public User getUser() {
            return user;
        }

        public static class User {

            /**
             * Held as a String; Gson also accepts a JSON number here and keeps its decimal text.
             */
            @SerializedName("pk")
            private String pk;
            @SerializedName("username")
            private String username;
            /**
             * The JSON key full_name maps to the Java field fullname.
             */
            @SerializedName("full_name")
            private String fullname;
            @SerializedName("profile_pic_url")
            private String profilePicUrl;

            public String getPk() {
                return pk;
            }

            public String getUsername() {
                return username;
            }

            public String getFullname() {
                return fullname;
            }

            public String getProfilePicUrl() {
                return profilePicUrl;
            }
        }
    }
}
