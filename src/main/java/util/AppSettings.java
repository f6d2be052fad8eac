package util;

/**
 * In-memory settings: whether edited images are saved in gray scale (InfoActivity's switch,
 * loaded by EditActivity from key_save_gray_scale).
 */
public final class AppSettings {
    private static boolean saveGrayScale;

    private AppSettings() {
    }

    public static void setSaveGrayScale(boolean value) {
        saveGrayScale = value;
    }

    public static boolean isSaveGrayScale() {
        return saveGrayScale;
    }
}
