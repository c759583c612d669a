/*
 * Plain holder with public fields and no checks. It is filled from the highlights tray and handed
 * to the highlights strip.
 */
package net.selbezo.android.model;

/**
 * A highlight of a user's profile: its reel id, title and cover picture.
 */
public class Highlight {

    public String id;
    public String title;
    public String coverUrl;

    public Highlight(String id, String title, String coverUrl) {
        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
    }
}
