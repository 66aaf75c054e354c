package io.syteno.storysaverforinsta.data.local;

/**
 * A saved media file: its absolute path and its MIME type, e.g. "video/mp4".
 */
public class StoredItem {

    private final String path;
    private final String type;

    public StoredItem(String path, String type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
}
