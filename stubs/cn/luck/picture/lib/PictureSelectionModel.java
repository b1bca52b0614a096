// Stand-in for PictureSelector 2.x (cn.luck.picture.lib.PictureSelectionModel): the gallery options
// builder. Display and crop/compress options have no effect here; forResult() opens the system
// image picker (ACTION_PICK, image/*) for the fragment's onActivityResult.
package cn.luck.picture.lib;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final Fragment fragment;
    private int selectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(Fragment fragment) {
        this.fragment = fragment;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enable) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean enable) {
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean sync) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    /**
     * The library starts its own gallery screen and returns picked files as LocalMedia entries;
     * here the system picker answers, so onActivityResult gets that picker's Uri data instead.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        // Any mode but SINGLE asks for several images.
        if (selectionMode != PictureConfig.SINGLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
