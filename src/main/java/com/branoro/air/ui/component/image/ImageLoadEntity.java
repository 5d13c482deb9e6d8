/*
 * Upload state for one image: a local path, a remote URL, whether it must be uploaded, and a
 * status code. Changing the status through setLoadStatus notifies a registered listener, which
 * ImageLoadView uses to refresh its mask.
 */
package com.branoro.air.ui.component.image;

import android.os.Bundle;

import com.branoro.air.ui.component.adapter.IBaseDiffData;

public class ImageLoadEntity implements IBaseDiffData {
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_UPLOAD_FAIL = 1;
    public static final int STATUS_UPLOADING = 2;
    public static final int STATUS_UPLOAD_DONE = 3;
    /**
     * Used for an add-image slot; ImageLoadView passes -1 to its StatusView for it.
     */
    public static final int STATUS_ADD = -1;

    private boolean mNeedUpload = false;
    private int mLoadStatus = STATUS_NORMAL;
    private String mPath;
    private String mUrl;
    /**
     * Transient, so it is left out when the entity is serialized; a deserialized copy has no
     * listener until setImageStatusListener is called again.
     */
    private transient ImageLoadView.ImageStatusListener mImageStatusListener;

    public ImageLoadEntity(){

    }

    /**
     * Status-only form, with no path or URL, as used for an add slot.
     */
    public ImageLoadEntity(boolean mNeedUpload,int mLoadStatus){
        this.mNeedUpload = mNeedUpload;
        this.mLoadStatus = mLoadStatus;
    }

    public ImageLoadEntity(boolean mNeedUpload,String path){
        this.mNeedUpload = mNeedUpload;
        this.mPath = path;
    }

    public ImageLoadEntity(boolean mNeedUpload,String path,String url){
        this.mNeedUpload = mNeedUpload;
        this.mPath = path;
        this.mUrl = url;
    }

    public boolean isNeedUpload(){
        return mNeedUpload;
    }

    public void setNeedUpload(boolean mNeedUpload){
        this.mNeedUpload = mNeedUpload;
    }

    public int getLoadStatus(){
        return mLoadStatus;
    }

    /**
     * Notifies the listener on every call, even when the status does not change; ImageUploadHelper
     * calls this on each upload progress step.
     */
    public void setLoadStatus(int mLoadStatus){
        this.mLoadStatus = mLoadStatus;
        if(mImageStatusListener!=null){
            mImageStatusListener.onStatusChanged(mLoadStatus);
        }
    }

    public String getPath(){
        return mPath;
    }

    public void setPath(String mPath){
        this.mPath = mPath;
    }

    public String getUrl(){
        return mUrl;
    }

    public void setUrl(String mUrl){
        this.mUrl = mUrl;
    }

    @Override
    public String getItemSameId(){
        return null;
    }

    @Override
    public Bundle getChangePayload(IBaseDiffData old){
        return null;
    }

    public ImageLoadView.ImageStatusListener getImageStatusListener(){
        return mImageStatusListener;
    }

    public void setImageStatusListener(ImageLoadView.ImageStatusListener mImageStatusListener){
        this.mImageStatusListener = mImageStatusListener;
    }
}
