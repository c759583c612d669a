/*
 * Holds one account's identity and request credentials. All of them are set by the constructor,
 * and there are no setters.
 */
package net.selbezo.android.model;

/**
 * The signed-in Instagram account. The cookie is kept as sent, "Cookie: " prefix included.
 */
public class Account {

    private Long id;
    private String username;
    private String name;
    private String cookie;
    private String profilePic;
    private String csrfToken;

    /**
     * Values are stored exactly as given, with no null or format checks.
     */
    public Account(Long id, String username, String name, String cookie, String profilePic, String csrfToken) {
        this.id = id;
        this.username = username;
        this.name = name;
        this.cookie = cookie;
        this.profilePic = profilePic;
        this.csrfToken = csrfToken;
    }

    public Long getId() {
        return id;
    }

    /**
     * getUserId and getId return the same id, and getCookies and getCookie return the same cookie,
     * so either name reads the same field.
     */
    public Long getUserId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getCookies() {
        return cookie;
    }

    public String getCookie() {
        return cookie;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getCsrfToken() {
        return csrfToken;
    }
}
