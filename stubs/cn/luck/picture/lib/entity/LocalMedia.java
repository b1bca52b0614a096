// Stand-in for PictureSelector 2.x (cn.luck.picture.lib.entity.LocalMedia): one picked file.
package cn.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
