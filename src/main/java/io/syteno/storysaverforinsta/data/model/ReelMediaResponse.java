/*
 * Gson target for a reel-media reply: a list of story items, each with its media type, image
 * candidates, video versions and the posting account. Fields are filled from the JSON keys named
 * in @SerializedName. A key missing from the reply leaves a list or object null and mediaType 0,
 * so callers have to check before use.
 */
package io.syteno.storysaverforinsta.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The story items of one account.
 */
public class ReelMediaResponse extends BaseResponse {

    /**
     * null when the reply has no items key, not an empty list.
     */
    @SerializedName("items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {

        /**
         * 1 for an image, 2 for a video.
         */
        @SerializedName("media_type")
        private int mediaType;
        /**
         * The same picture at several sizes; each candidate pairs a width with its url.
         */
        @SerializedName("image_versions2")
        private ImageVersions2 imageVersions2;
        /**
         * Only present on videos.
         */
        @SerializedName("video_versions")
        private List<VideoVersion> videoVersions;
        /**
         * The posting account; only its username is read.
         */
        @SerializedName("user")
        private User user;

        public int getMediaType() {
            return mediaType;
        }

        public ImageVersions2 getImageVersions2() {
            return imageVersions2;
        }

        public List<VideoVersion> getVideoVersions() {
            return videoVersions;
        }

        public User getUser() {
            return user;
        }

        public static class ImageVersions2 {

            @SerializedName("candidates")
            private List<Candidate> candidates;

            public List<Candidate> getCandidates() {
                return candidates;
            }

            /**
             * Both fields fall back to defaults, width 0 and url null, when their keys are absent.
             */
            public static class Candidate {

                @SerializedName("width")
                private int width;
                @SerializedName("url")
                private String url;

                public int getWidth() {
                    return width;
                }

                public String getUrl() {
                    return url;
                }
            }
        }

        /**
         * A video version has the same width and url as an image candidate.
         */
        public static class VideoVersion extends ImageVersions2.Candidate {
        }

        /**
         * A separate class from the tray User, because here only username is mapped.
         */
        public static class User {

            @SerializedName("username")
            private String username;

            public String getUsername() {
                return username;
            }
        }
    }
}
