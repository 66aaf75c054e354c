/*
 * Row object for one signed-in account; UserDao stores its five fields, cookie included, as the
 * USER columns in the order they are declared.
 */
package io.syteno.storysaverforinsta.data.local;

/**
 * Entity mapped to table "USER": a signed-in account and its session cookie.
 */
public class User {

    /**
     * The row key; null until UserDao inserts the row and sets it.
     */
    private Long id;
    private String userId;
    private String username;
    private String userpic;
    private String cookie;

    public User() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
