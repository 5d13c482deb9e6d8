/*
 * Frame view that shows one image from a local file or URL under a status mask, and starts an
 * upload when the image still needs one. setImageLoadEntity attaches the view's status listener to
 * the entity and loads it. loadImage prefers the file path over the URL, then checkStatus maps the
 * entity status to a StatusView state and may hand the path to ImageUploadHelper. The helper's
 * status changes reach the listener, which posts checkStatus back onto the view, so the mask
 * follows the upload.
 */
package com.branoro.air.ui.component.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.branoro.air.ui.R;
import com.branoro.air.ui.component.statusView.StatusView;

import java.io.File;
import java.util.Objects;

public class ImageLoadView extends FrameLayout {
    private ImageView mImageView;
    private StatusView mStatusView;
    /**
     * Read by the click handlers and the status listener, which all act on whatever entity was set
     * last.
     */
    private ImageLoadEntity mImageLoadEntity;
    private LinearLayout mMaskContainer;
    private ImageLoadActionListener mImageLoadActionListener;
    public void setOnImageLoadListener(ImageLoadActionListener l){
        mImageLoadActionListener = l;
    }
    /**
     * Created once per view and given to each entity passed to setImageLoadEntity; because an
     * entity keeps a single listener, it stops reporting to any view it was given to before.
     */
    private ImageStatusListener mImageStatusListener;


    public ImageLoadView(@NonNull Context context){
        this(context,null);
    }

    public ImageLoadView(@NonNull Context context,@Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ImageLoadView(@NonNull Context context,@Nullable AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        inflateContentViewWithContext(context);
    }

    private void inflateContentViewWithContext(Context context){
        Objects.requireNonNull(context,"context is null with ImageLoadView");
        LayoutInflater.from(context).inflate(R.layout.widget_image_load_view_layout,this,true);
        mImageView = findViewById(R.id.image);
        mMaskContainer = findViewById(R.id.maskContainer);
        //status mask view
        mStatusView = new StatusView(context);
        mStatusView.setEmptyView(R.layout.widget_image_load_mask_empty);
        mStatusView.setCustomView(R.layout.widget_image_load_mask_customize);
        mStatusView.setLoadingView(R.layout.widget_image_load_mask_loading);
        mStatusView.setErrorView(R.layout.widget_image_load_mask_error);
        mStatusView.showAt(mMaskContainer);

        // The empty mask reports an add request, the delete button in the custom mask reports a
        // delete, and the error mask retries.
        mStatusView.getEmptyView().setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if(mImageLoadActionListener!=null){
                    mImageLoadActionListener.onAdd(mImageLoadEntity);
                }
            }
        });
        mStatusView.getCustomeView().findViewById(R.id.delete).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if(mImageLoadActionListener!=null){
                    mImageLoadActionListener.onDelete(mImageLoadEntity);
                }
            }
        });
        mStatusView.getErrorView().setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if(mImageLoadEntity!=null){
                    // Resetting to normal lets loadImage's checkStatus reach the upload branch
                    // again, which re-uploads when the entity still has no URL.
                    mImageLoadEntity.setLoadStatus(ImageLoadEntity.STATUS_NORMAL);
                }
                loadImage();
            }
        });
        ImageView loadingView = mStatusView.getLoadingView().findViewById(R.id.loadingView);
        // Cleared once here, so the rotation started later in checkStatus runs with this
        // interpolator.
        loadingView.animate().setInterpolator(null);
        mImageStatusListener = new ImageStatusListener(){
            @Override
            public void onStatusChanged(int status){
                // Posted rather than called directly because status changes come from upload and
                // compression callbacks; posting queues checkStatus on the view's thread.
                post(new Runnable(){
                    @Override
                    public void run(){
                        checkStatus();
                    }
                });
            }
        };
    }

    public ImageLoadEntity getImageLoadEntity(){
        return mImageLoadEntity;
    }

    public void setImageLoadEntity(ImageLoadEntity imageLoadEntity){
        // The listener is registered before loading so that status changes from any upload
        // loadImage starts are reported back here.
        imageLoadEntity.setImageStatusListener(mImageStatusListener);
        mImageLoadEntity = imageLoadEntity;
        loadImage();
    }

    public void loadImage(){
        if(mImageLoadEntity==null){
            return;
        }
        // A non-empty local path wins over the URL; with neither, no image request is made but the
        // mask is still updated.
        if(!TextUtils.isEmpty(mImageLoadEntity.getPath())){
            File file = new File(mImageLoadEntity.getPath());
            Glide.with(this).load(file)
                    .placeholder(R.drawable.icon_image_placehold)
                    .error(R.drawable.icon_image_placehold)
                    .into(mImageView);
        }else if(!TextUtils.isEmpty(mImageLoadEntity.getUrl())){
            Glide.with(this).load(mImageLoadEntity.getUrl())
                    .placeholder(R.drawable.icon_image_placehold)
                    .error(R.drawable.icon_image_placehold)
                    .into(mImageView);
        }
        checkStatus();
    }

    private boolean checkIfNeedUpload(){
        if(mImageLoadEntity==null){
            return false;
        }
        // Upload starts only when it is required and no URL exists yet, so an entity that already
        // received its URL is not sent again.
        if(mImageLoadEntity.isNeedUpload()&&TextUtils.isEmpty(mImageLoadEntity.getUrl())){
            ImageUploadHelper.upload(mImageLoadEntity.getPath(),mImageLoadEntity);
            return true;
        }
        return false;
    }

    private void checkStatus(){
        if(mImageLoadEntity==null||mStatusView==null){
            return;
        }
        switch(mImageLoadEntity.getLoadStatus()){
            case ImageLoadEntity.STATUS_UPLOADING:
                mStatusView.react(0);
                ImageView loadingView = mStatusView.getLoadingView().findViewById(R.id.loadingView);
                Drawable loadingDrawable = loadingView.getDrawable();
                if(loadingDrawable instanceof Animatable){
                    ((Animatable)loadingDrawable).start();
                }else {
                    // Fallback for a non-animatable drawable: 100 full turns over 100 seconds, one
                    // turn per second, toward an absolute angle.
                    loadingView.animate().rotation(100*360).setDuration(100*1000);
                }
                break;
            case ImageLoadEntity.STATUS_NORMAL:
                // Example: needUpload true with an empty URL starts the upload and shows state 0;
                // needUpload true with a URL shows 404, the same state as upload done; needUpload
                // false shows 1.
                if(checkIfNeedUpload()){
                    mStatusView.react(0);
                }else {
                    if(mImageLoadEntity.isNeedUpload()){
                        mStatusView.react(404);
                    }else {
                        mStatusView.react(1);
                    }
                }
                break;
            case ImageLoadEntity.STATUS_ADD:
                mStatusView.react(-1);
                break;
            case ImageLoadEntity.STATUS_UPLOAD_FAIL:
                mStatusView.react(403);
                break;
            case ImageLoadEntity.STATUS_UPLOAD_DONE:
                mStatusView.react(404);
                break;
        }
    }

    public interface ImageLoadActionListener{
        //图片上传动作监听
        void onDelete(ImageLoadEntity imageLoadEntity);
        void onAdd(ImageLoadEntity imageLoadEntity);
    }

    public interface ImageStatusListener{
        void onStatusChanged(int status);
    }
}
