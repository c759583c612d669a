/*
 * Plain data holder with the same four public fields as DownloadEntry, set together by the
 * constructor.
 */
package net.selbezo.android.model;

public class DownloadRecord {
    public Long id;
    public String username;
    public String fullName;
    public String profilePic;

    public DownloadRecord(Long id, String username, String fullName, String profilePic) {
        this.id = id;
        this.username = username;
        this.fullName = fullName;
        this.profilePic = profilePic;
    }
}
