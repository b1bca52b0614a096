// Stand-in for PictureSelector 2.x (cn.luck.picture.lib.config.PictureMimeType): media kinds.
package cn.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
