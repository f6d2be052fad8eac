package model;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of the grid last shown; the detail pager pages through them.
 */
public final class ImageData {
    public static final List<ImageItem> images = new ArrayList<>();

    private ImageData() {
    }
}
