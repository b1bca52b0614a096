/*
 * Holds a list of photos and uploads the local ones one after another through
 * LayoutPhotoUpload.upload, replacing each path with the name the upload gives back. The chain
 * starts at index 0 and posts the event once it passes the end, so an empty list posts at once.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.luck.picture.lib.config.PictureConfig;
import hzy.app.networklibrary.basbean.PhotoListBean;
import hzy.app.networklibrary.basbean.PhotoSelectEvent;
import hzy.app.networklibrary.base.BaseActivity;
import hzy.app.networklibrary.util.EventBusUtil;

/** A list of picked photos; requestUploadPhoto uploads each in turn, then posts PhotoSelectEvent(fragment hash, CHOOSE_REQUEST). */
public class LayoutPhotoSelect extends LinearLayout {
    private final List<PhotoListBean> photos = new ArrayList<>();

    public LayoutPhotoSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BaseActivity context, ArrayList<PhotoListBean> list, Object extra) {
        // The entries are copied in, so later changes to the caller's list do not reach this one.
        photos.clear();
        photos.addAll(list);
    }

    public int getCurrentRealImgListSize() {
        return photos.size();
    }

    public void requestUploadPhoto(BaseActivity context, Fragment fragment) {
        uploadFrom(0, context, fragment);
    }

    private void uploadFrom(int index, BaseActivity context, Fragment fragment) {
        if (index >= photos.size()) {
            EventBusUtil.INSTANCE.post(new PhotoSelectEvent(String.valueOf(fragment.hashCode()), PictureConfig.CHOOSE_REQUEST));
            return;
        }
        // The next upload starts only from the previous callback; upload does not call back on
        // failure, so the chain stops there and no event is posted.
        LayoutPhotoUpload.upload(context, photos.get(index).getPhotoPath(), name -> {
            photos.get(index).setPhotoPath(name);
            uploadFrom(index + 1, context, fragment);
        });
    }
}
