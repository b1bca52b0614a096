// Stand-in for PictureSelector 2.x (cn.luck.picture.lib.config.PictureConfig): request code and modes.
package cn.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
