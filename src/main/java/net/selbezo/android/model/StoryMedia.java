/*
 * Plain public-field holder, built once per story item by UserStories and passed to the gallery
 * adapter. mediaType keeps Instagram's number unchanged.
 */
package net.selbezo.android.model;

/**
 * One story item: the picture shown, the file downloaded (the video for media type 2, else the
 * picture) and the media type.
 */
public class StoryMedia {

    public String displayPicture;
    public String downloadUrl;
    public int mediaType;

    public StoryMedia(String displayPicture, String downloadUrl, int mediaType) {
        this.displayPicture = displayPicture;
        this.downloadUrl = downloadUrl;
        this.mediaType = mediaType;
    }
}
