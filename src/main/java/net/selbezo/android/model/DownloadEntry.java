package net.selbezo.android.model;

/**
 * Plain holder; the constructor stores every argument as given, nulls included.
 */
public class DownloadEntry {

    public Long id;
    public String name;
    public String url;
    public String type;

    public DownloadEntry(Long id, String name, String url, String type) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.type = type;
    }
}
