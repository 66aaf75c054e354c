/*
 * Row object for one starred account; FavoriteDao reads and writes its five fields as the FAVORITE
 * columns, in the order they are declared.
 */
package io.syteno.storysaverforinsta.data.local;

/**
 * Entity mapped to table "FAVORITE": an account the user starred.
 */
public class Favorite {

    /**
     * The row key; null until FavoriteDao inserts the row and writes the new id back.
     */
    private Long id;
    private String pk;
    private String username;
    private String fullname;
    private String profilePicUrl;

    public Favorite() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
