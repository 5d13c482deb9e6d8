/*
 * Compresses a local image with Luban and sends it as the "image" field of an upload request,
 * reporting progress through the entity's status. The status becomes UPLOADING when compression
 * starts and on each upload progress step. It ends as UPLOAD_DONE with the returned URL, or as
 * UPLOAD_FAIL with an error toast. Calls return at once, and results arrive through the Luban and
 * response callbacks.
 */
package com.branoro.air.ui.component.image;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.branoro.ac.oversea.tools.BaseRequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.HttpResponseConvertUtil;
import com.branoro.air.ui.tools.RxSchedulerHelper;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.api.handler.ResponseFileHandler;
import com.branoro.util.ContextUtil;
import com.branoro.util.L;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImageUploadHelper {
    /**
     * Passed to Luban's ignoreBy as its size threshold.
     */
    public final static int UPLOAD_IMAGE_SIZE = 2048;

    public static void upload(String path,ImageLoadEntity imageLoadEntity){
        compress(path,UPLOAD_IMAGE_SIZE,imageLoadEntity);
    }

    private static void compress(String path,int size,ImageLoadEntity imageLoadEntity){
        try {
            // An empty path returns silently, so the entity's status is left unchanged.
            if(TextUtils.isEmpty(path)){
                return;
            }
            File file = new File(path);
            Luban.with(ContextUtil.getApplicationContext())
                    .ignoreBy(size)
                    .load(file).setCompressListener(new OnCompressListener(){


                @Override
                public void onStart(){
                    // The first status change happens here, so the view enters the uploading state
                    // only once compression begins.
                    imageLoadEntity.setLoadStatus(ImageLoadEntity.STATUS_UPLOADING);
                }

                @Override
                public void onSuccess(File file){
                    uploadFile(file,imageLoadEntity);
                }

                @Override
                public void onError(Throwable e){
                    imageLoadEntity.setLoadStatus(ImageLoadEntity.STATUS_UPLOAD_FAIL);
                    showErrorTip();
                    L.e("ImageUploadHelper compress onError ",e.getMessage());
                }
            }).launch();
        }catch(Exception e){
            // An exception while setting up compression is only logged; unlike uploadFile, the
            // status is not set to failed here.
            e.printStackTrace();
            L.e("ImageUploadHelper compress catch",e.getMessage());
        }
    }

    private static void uploadFile(File file,ImageLoadEntity imageLoadEntity){
        if(file==null){
            return;
        }
        try {
            RequestParams params = new RequestParams();
            params.put("image",file);
            BaseRequestUtils.request(ContextUtil.getApplicationContext(),
                    "https://api.example/upload/image",params,new ResponseFileHandler(){
                        @Override
                        public void onSuccess(String responseBody){
                            // The response body is parsed as an ImageBean array, and only the
                            // first element's URL is kept.
                            List<ImageBean> imageBeans = HttpResponseConvertUtil.convertArray(ImageBean.class,responseBody);
                            // The URL is set before the status, so when the listener fires the
                            // entity already holds it, and later normal-status checks in
                            // ImageLoadView skip re-uploading.
                            imageLoadEntity.setUrl(imageBeans.get(0).getUrl());
                            imageLoadEntity.setLoadStatus(ImageLoadEntity.STATUS_UPLOAD_DONE);
                        }

                        @Override
                        public void onError(String errorMsg){
                            imageLoadEntity.setLoadStatus(ImageLoadEntity.STATUS_UPLOAD_FAIL);
                            showErrorTip();
                        }

                        @Override
                        public void onProgress(long bytesWritten,long totalSize,int progress){
                            // Set again on every progress callback, which fires the entity
                            // listener each time.
                            imageLoadEntity.setLoadStatus(ImageLoadEntity.STATUS_UPLOADING);
                        }
                    });
        }catch(Exception e){
            imageLoadEntity.setLoadStatus(ImageLoadEntity.STATUS_UPLOAD_FAIL);
            showErrorTip();
            e.printStackTrace();
            L.e("ImageUploadHelper uploadFile catch",e.getMessage());
        }
    }

    private static void showErrorTip(){
        // The toast goes through RxSchedulerHelper.runOnUIThread because its callers are the
        // compression and upload callbacks.
        RxSchedulerHelper.runOnUIThread(new Runnable(){
            @Override
            public void run(){
                ToastUtil.show(ContextUtil.getApplicationContext(),
                        ContextUtil.getApplicationContext().getString(R.string.upload_image_error_tip));
            }
        });
    }

}
