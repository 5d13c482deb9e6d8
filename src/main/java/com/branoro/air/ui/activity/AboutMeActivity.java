/*
 * Shows and edits the signed-in user's profile: the stored login name, a nickname and a profile
 * photo, plus rows for password reset and logout. The nickname save and the photo upload both go
 * through the SDK user manager fetched in loadData, showing a load dialog that their callbacks
 * dismiss. Photos come from the gallery or the camera, and onActivityResult passes them to
 * PhotoBitmapUtils.amendRotatePhoto. If the resulting file exists under the app's external files
 * directory, it is uploaded. A successful save or upload sets mHasChange, so both the top-left
 * back button and the hardware back key reopen HomeActivity on index page "2" before finishing.
 */
package com.branoro.air.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.ActionSheetDialog;
import com.branoro.air.ui.tools.ImageLoaderUtils;
import com.branoro.air.ui.tools.PermissionUtils;
import com.branoro.air.ui.tools.PhotoBitmapUtils;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.ContextUtil;

import java.io.File;

public class AboutMeActivity extends JBaseActivity {
    private Handler UIHandler;
    private EditText et_nicheng;
    private ProgressDialog progressDialog;// 全屏等待dialog
    private TextView tv_emaillogin;
    private AlertDialog dialog;
    private ImageView user_photo;
    private final String IMAGE_TYPE = "image/*";
    private final int IMAGE_CODE = 0; // 相册请求参数
    private final int CAMERA_REQUEST = 1;    //相机请求参数
    /**
     * Evaluated when the activity is constructed; the camera target and the gallery result file
     * both live under path_sd + "/midea/".
     */
    String path_sd = ContextUtil.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();//拍照照片路径
    private static String file_name = "midea";//图片文件夹名称
    private String path;//图片路径
    Bitmap bm = null;
    private MSmartUserManager mMSmartUserManager;
    /**
     * Set only in the success callbacks of updateUserInfo and uploadHeadImage, and read on back
     * navigation to decide whether HomeActivity is restarted.
     */
    private boolean mHasChange = false;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        dismissLoadDialog();
        Bitmap image ;
        switch (msg.what) {
            case 0:
                Toast.makeText(this, (String) msg.obj,
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                image = (Bitmap) msg.obj;
                user_photo.setImageBitmap(image);
                break;

            default:
                break;
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_about_me;
    }

    @Override
    public void loadData() {
        mMSmartUserManager = MSmartSDKHelper.getUserManager();
    }

    @Override
    public void initView() {
        RelativeLayout layout_pwd = findViewById(R.id.layout_pwd);
        layout_pwd.setOnClickListener(this);
        // The password row is visible only when the stored "login_type" equals "99"; a missing key
        // yields the default "0", so the row is hidden.
        String chanelId = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this, "login_type", "0");
        if (String.valueOf(99).equals(chanelId)) {
            layout_pwd.setVisibility(View.VISIBLE);
        } else {
            layout_pwd.setVisibility(View.GONE);
        }
        RelativeLayout log_out = findViewById(R.id.log_out);
        log_out.setOnClickListener(this);
        user_photo = findViewById(R.id.userIcon);
        user_photo.setOnClickListener(this);
        et_nicheng = findViewById(R.id.et_nicheng);
        tv_emaillogin = findViewById(R.id.tv_emaillogin);

        String userName = SharedPreferencesTool.getStringBySharedPreferences(
                AboutMeActivity.this, "userLogin", "0");
        // The key is the login name plus "_photo", the same key uploadHeadImage writes after a
        // successful upload; "0" is returned when nothing is stored.
        String urlPath = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this, userName + "_photo", "0");
        tv_emaillogin.setText(userName);
        setPhoto(urlPath);
        if (Content.userInfo != null && StringUtils.isNotEmpty(Content.userInfo.getNickName())) {
            String nickName = Content.userInfo.getNickName();
            if (nickName.contains("@")) {
                nickName = nickName.substring(0, nickName.indexOf("@"));
            }
            et_nicheng.setText(nickName);
        }
        // Touching the field or tapping the full-name row switches it to plain text input;
        // returning false lets the EditText still handle the touch itself (focus, cursor).
        et_nicheng.setOnTouchListener(new View.OnTouchListener() { // 为EditText添加触摸事件

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_nicheng.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        findViewById(R.id.rl_full_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_nicheng.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
    }

    /**
     * The profile picture URL cached in Content.userInfo wins over the urlPath argument; when both
     * are empty the image view is left unchanged.
     */
    public void setPhoto(String urlPath) {
        if (Content.userInfo != null && !TextUtils.isEmpty(Content.userInfo.getProfilePicUrl())) {
            ImageLoaderUtils.disPlay(Content.userInfo.getProfilePicUrl(), user_photo, 0);
        } else if (!TextUtils.isEmpty(urlPath)) {
            ImageLoaderUtils.disPlay(urlPath, user_photo, 0);
        }
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(getString(R.string.my_personal_information));
        // The save text shown here is delivered to onClick as layout_top_right_text.
        initTopRight(true, 1, R.string.save);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                // Same behaviour as the hardware back key in onKeyDown: HomeActivity is restarted
                // only after a successful change.
                if (mHasChange) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("index_page", "2");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.Cancel:
                dialog.cancel();
                break;
            case R.id.layout_pwd:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.From_the_album: { // 从相册
                dialog.cancel();
                PermissionUtils.requestStoragePermission(this);
                // The picked image comes back to onActivityResult with request code IMAGE_CODE.
                Intent getAlbum = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getAlbum.setType(IMAGE_TYPE);
                startActivityForResult(getAlbum, IMAGE_CODE);
            }
            break;
            case R.id.layout_top_right_text:
                // Validation runs in order: empty text, then whitespace-only text (e.g. "   "
                // passes the first check but fails here), then more than 35 characters; only input
                // passing all three shows the loader and is sent.
                if (TextUtils.isEmpty(et_nicheng.getText().toString())) {
                    Toast.makeText(this, R.string.Pleaseinputfullname, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_nicheng.getText().toString().trim()) && et_nicheng.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, R.string.no_space_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_nicheng.getText().toString().length() > 35) {
                    Toast.makeText(this, R.string.Usernamecantexceed20characters, Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoadDialog();
                updateUserInfo(et_nicheng.getText().toString());
                break;
            case R.id.log_out:
                // Logout is delegated to LoginActivity.logout, and this screen then closes.
                LoginActivity.logout(this);
                finish();
                break;
            case R.id.userIcon:
                // The avatar tap opens a sheet that cannot be dismissed by touching outside, with
                // two items: the camera, writing to path_sd/midea/takePhoto.jpg under
                // CAMERA_REQUEST, or a gallery pick under IMAGE_CODE. Exceptions from starting the
                // capture are only printed.
                new ActionSheetDialog(AboutMeActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem(getResources().getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue,
                                which -> {
                                    // 拍照，响应事件
                                    try {
                                        PermissionUtils.startActionCapture(this, new File(path_sd + "/" + file_name + "/takePhoto.jpg"), CAMERA_REQUEST);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                })
                        .addSheetItem(getResources().getString(R.string.from_Photo), ActionSheetDialog.SheetItemColor.Blue,
                                which -> {
                                    // 选择图片，响应事件
                                    PermissionUtils.requestStoragePermission(this);
                                    Intent getAlbum = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    getAlbum.setType(IMAGE_TYPE);
                                    startActivityForResult(getAlbum, IMAGE_CODE);
                                }).show();
                break;
            case R.id.Take_picture: { // 拍照

                dialog.cancel();
                try {
                    // The path is spelled out literally but resolves to the same file as the
                    // action-sheet camera item, which is where the CAMERA_REQUEST branch of
                    // onActivityResult looks.
                    PermissionUtils.startActionCapture(this, new File(path_sd + "/midea/takePhoto.jpg"), CAMERA_REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
            default:
                break;
        }
    }


    /**
     * Sends the nickname with true and empty strings for the other fields. On error, sub-code 9999
     * maps to the illegal-name message and other codes go through StringUtils.handleErrorMessage.
     * On success, the cached Content.userInfo nickname is updated and mHasChange is set.
     */
    public void updateUserInfo(final String nickName) {
        mMSmartUserManager.modifyUserInfo(nickName, true, "", "", "", "", new MSmartCallback() {
            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                dismissLoadDialog();
                int code = msmartErrorMessage.getSubErrorCode();
                String message;
                if (code == 9999) {
                    message = getString(R.string.user_name_is_illegal);
                } else {
                    message = StringUtils.handleErrorMessage(msmartErrorMessage);
                }
                ToastUtil.show(getBaseContext(), message);
            }

            @Override
            public void onComplete() {
                dismissLoadDialog();
                if (Content.userInfo != null) {
                    Content.userInfo.setNickName(nickName);
                }
                Toast.makeText(AboutMeActivity.this,
                        R.string.UpdateSuccess, Toast.LENGTH_SHORT)
                        .show();
                mHasChange = true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("photoLog", "requestCode: " + requestCode + "resultCode" + resultCode);
        // Cancelled pickers or captures fall through here, so nothing is uploaded.
        if (resultCode == RESULT_OK) { // 是否选择，没选择就不会继续
            String fullPath = path_sd + "/" + file_name + "/test2.jpg";//图片file路径
            Log.d("photoLog", "filePath: " + fullPath);
            // A gallery pick passes the picked URI and the test2.jpg path to amendRotatePhoto; a
            // camera capture calls amendRotatePhoto on takePhoto.jpg only if that file already
            // exists.
            if (requestCode == IMAGE_CODE) {
                Log.d("pickLog", "IMAGE_CODE");
                Uri uri = data.getData();
                PhotoBitmapUtils.amendRotatePhoto(uri, fullPath, this);
            } else if (requestCode == CAMERA_REQUEST) {  //相机请求
                fullPath = path_sd + "/" + file_name + "/takePhoto.jpg"; //图片file路径
                File file = new File(fullPath);
                if (file.isFile() && file.exists()) {
                    PhotoBitmapUtils.amendRotatePhoto(fullPath); //调整角度
                }
            }

            // Upload happens only if the file at the chosen path exists, so a missing gallery
            // output or camera file silently skips the upload.
            File file = new File(fullPath);
            if (file.isFile() && file.exists()) {
                uploadHeadImage(fullPath);
            }
        }

    }


    /**
     * Errors are only logged through printLog with their codes and message, with no toast. On
     * success, the URL from the "profilePicUrl" bundle entry, if non-empty, is stored under the
     * login name plus "_photo", copied into Content.userInfo and displayed through setPhoto.
     */
    public void uploadHeadImage(String fullPath) {
        showLoadDialog();
        mMSmartUserManager.uploadUserProfilePhoto(fullPath, new MSmartDataCallback<Bundle>() {
            @Override
            public void onError(MSmartErrorMessage msmartErrorMessage) {
                dismissLoadDialog();
                printLog("onError ErrorCode=" + msmartErrorMessage.getErrorCode());
                printLog("onError SubErrorCode=" + msmartErrorMessage.getSubErrorCode());
                printLog("onError ErrorMessage=" + msmartErrorMessage.getErrorMessage());

            }

            @Override
            public void onComplete(Bundle bundle) {
                dismissLoadDialog();
                Toast.makeText(AboutMeActivity.this, R.string.UpdateSuccess,
                        Toast.LENGTH_SHORT).show();
                mHasChange = true;
                String profilePicUrl = bundle.get("profilePicUrl").toString();
                if (!TextUtils.isEmpty(profilePicUrl)) {
                    String userName = SharedPreferencesTool.getStringBySharedPreferences(
                            AboutMeActivity.this, "userLogin", "0");
                    SharedPreferencesTool.saveStringBySharedPreferences(
                            AboutMeActivity.this, userName + "_photo", profilePicUrl);
                    if (Content.userInfo != null) {
                        Content.userInfo.setProfilePicUrl(profilePicUrl);
                    }
                    setPhoto(profilePicUrl);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is consumed here, mirroring the top-left
        // button; repeated back events and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mHasChange) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("index_page", "2");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
