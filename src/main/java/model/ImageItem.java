package model;

/**
 * One image of the media store, by its id.
 */
public class ImageItem {
    private final long id;

    public ImageItem(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
