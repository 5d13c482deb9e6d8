/*
 * Runs the account screen: the user's name, login email and avatar, the region and rebate rows,
 * red dots for firmware, rebate and unread messages, and links to settings screens and
 * voice-assistant web pages. The root view is inflated once and reused, while refresh re-reads the
 * shared Content.userInfo on each resume. An avatar change goes from a head-icon click through a
 * permission check and an action sheet to the gallery or the camera. The result comes back in
 * onActivityResult, gets a rotation fix and Luban compression, and is then uploaded through the
 * SDK, which stores the new URL for refresh to load with Glide. EventBus registration in onCreate,
 * undone in onDestroy, delivers unread-message events.
 */
package com.branoro.air.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.AboutActivity;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.CircleImageView;
import com.branoro.air.ui.activity.FirmwareListActivity;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.ShareDeviceActivity;
import com.branoro.air.ui.config.Config;
import com.branoro.air.ui.message.MessageHelper;
import com.branoro.air.ui.message.MessageListActivity;
import com.branoro.air.ui.message.MessageUnreadEvent;
import com.branoro.air.ui.region.RebateProgramActivity;
import com.branoro.air.ui.region.RegionHelper;
import com.branoro.air.ui.region.RegionListActivity;
import com.branoro.air.ui.security.SecurityActivity;
import com.branoro.air.ui.thirdpartyweb.ThirdPartyWebActivity;
import com.branoro.air.ui.tools.ActionSheetDialog;
import com.branoro.air.ui.tools.CommontTipsDialog;
import com.branoro.air.ui.tools.PermissionUtils;
import com.branoro.air.ui.tools.PhotoBitmapUtils;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.UserNameDialog;
import com.branoro.air.ui.tools.WebUrlConstant;
import com.branoro.air.ui.version4.activity.feedback.FeedBackActivity;
import com.branoro.air.ui.version4.fragment.JBaseFragment;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.ContextUtil;
import com.branoro.util.ImageUtils;
import com.branoro.util.L;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as the click listener for every row, so onClick dispatches on the view id.
 */
public class MeFragment extends JBaseFragment {

    /**
     * MIME filter for the gallery picker started from the action sheet.
     */
    private final String IMAGE_TYPE = "image/*";
    /**
     * Request codes that onActivityResult uses to tell the gallery and camera results apart from
     * the region result, which uses 10001.
     */
    private final int IMAGE_CODE = 220;// 这里的IMAGE_CODE是自己任意定义的
    private final int CAMERA_REQUEST = 225;

    /**
     * Stays empty when no external files directory is found, in which case FILE_PATH starts at "/"
     * followed by the folder name.
     */
    private String path_sd = "";// 头像缓存文件夹根目录

    private CircleImageView mHeadIconView;

    private TextView mNameTxtView;

    private TextView mEmailTxtView;

    private Bitmap bm = null;

    /**
     * Static, so every instance shares it; each initView sets it again from
     * Config.photo_file_name.
     */
    private static String file_name = "";

    private String FILE_PATH = "";

    /**
     * Target file for the rotation-corrected gallery photo, and for the default image written by
     * removeHeadIcon.
     */
    private String PATH_HEAD_PHOTO = "";// 头像图片

    /**
     * Local copy written after a successful upload; its path is stored under the "<loginID>_photo"
     * preference.
     */
    private String PATH_HEAD_PHOTO_SAVED = "";// 压缩后的头像图片

    /**
     * Field initializers run while FILE_PATH is still "", so this starts as "/takePhoto.jpg" until
     * initView recomputes it.
     */
    private String PATH_TAKE_PHOTO = FILE_PATH + "/takePhoto.jpg";// 拍照头像图片

    private RelativeLayout rl_amazon_alexa;
    private RelativeLayout rl_google_home;
    private RelativeLayout rl_ifttt;

    private View mThirdPartyVoice;

    private View share_device_parent;

    /**
     * the user name
     */
    private String userName = "";
    /**
     * URL last handed to Glide, so refreshHeadIcon can skip reloading the same picture on every
     * resume.
     */
    private String current_path = "";
    private ImageView user_photo;


    public MeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onReceiveMessageUnreadEvent gets events; the matching unregister in onDestroy
        // stops the bus from holding this fragment after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class caches the root view, so inflation and setup happen only on the first
        // call and later calls return the same hierarchy.
        if (getRtView() == null) {
            setRtView(inflater.inflate(R.layout.fragment_me, container, false));

            initView(getRtView());
            initListener(getRtView());
        }

        // A view can have only one parent, so a reused root still attached to an earlier container
        // is detached before it is returned to be added again.
        ViewGroup parent = (ViewGroup) getRtView().getParent();
        if (parent != null) {
            parent.removeView(getRtView());
        }
        return getRtView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so that changes made on other screens, such as a new nickname or
        // firmware state, show here.
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Re-evaluates the rebate row whenever a paging host makes this page visible, using the
        // user's current region.
        if (isVisibleToUser) {
            checkRebateIfNeed(RegionHelper.ifUserIsUniteStateRegion());
        }
    }

    @Override
    public void loadData() {
        super.loadData();

    }

    @Override
    public void initBar() {
        super.initBar();
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Called only on first inflation. It derives the avatar paths under the app's external files
     * directory, binds the views, and shows the stored login ID and photo. It also sets up the
     * rebate, region, voice-assistant and message rows.
     */
    public void initView(View view) {

        // getExternalFilesDir can return null when shared storage is unavailable, so path_sd is
        // only replaced when both calls succeed.
        if (ContextUtil.getApplicationContext() != null && ContextUtil.getApplicationContext().getExternalFilesDir(null) != null) {
            path_sd = ContextUtil.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
        }

        file_name = Config.photo_file_name;

        FILE_PATH = path_sd + "/" + file_name;

        PATH_HEAD_PHOTO = FILE_PATH + "/test2.jpg";// 头像图片

        PATH_HEAD_PHOTO_SAVED = FILE_PATH + "/test.jpg";// 压缩后的头像图片

        PATH_TAKE_PHOTO = FILE_PATH + "/takePhoto.jpg";// 拍照头像图片

        mHeadIconView = view.findViewById(R.id.head_icon);
        mNameTxtView = view.findViewById(R.id.me_name_txt);
        mEmailTxtView = view.findViewById(R.id.email_content);

        String userLoginID = SharedPreferencesTool.getStringBySharedPreferences(getContext().getApplicationContext(), "userLogin", "0");

        String photo = SharedPreferencesTool.getStringBySharedPreferences(getContext().getApplicationContext(), userLoginID + "_photo", "0");

        // The stored value is only a fallback, because updatePhoto replaces it with the server URL
        // whenever Content.userInfo has one.
        if (StringUtils.isNotEmpty(photo)) {
            updatePhoto(photo);
        }

        mEmailTxtView.setText(userLoginID);

        initListener(view);

        checkRebateIfNeed(RegionHelper.ifUserIsUniteStateRegion());

        checkRegionFunc(view);

        // The region label keeps its layout text unless a region with a non-empty name is already
        // loaded.
        TextView mRegionName = getRtView().findViewById(R.id.tv_region);
        if (Content.mRegion != null && !TextUtils.isEmpty(Content.mRegion.getName())) {
            mRegionName.setText(Content.mRegion.getName());
        }

        rl_amazon_alexa = getRtView().findViewById(R.id.rl_amazon_alexa);
        rl_google_home = getRtView().findViewById(R.id.rl_google_home);
        rl_ifttt = getRtView().findViewById(R.id.rl_ifttt);
        mThirdPartyVoice = getRtView().findViewById(R.id.third_party_voice);

        share_device_parent = getRtView().findViewById(R.id.share_device_parent);
        // The voice-assistant section starts hidden, although its three rows still get click
        // listeners below.
        mThirdPartyVoice.setVisibility(View.GONE);

        rl_amazon_alexa.setOnClickListener(this);
        rl_google_home.setOnClickListener(this);
        rl_ifttt.setOnClickListener(this);

        // With the message feature off, only the entry is hidden; initListener still attaches its
        // click listener.
        if (!MessageHelper.isEnableMessageFunc()) {
            view.findViewById(R.id.messageIcon).setVisibility(View.GONE);
        }
    }

    /**
     * Routes each row's clicks to onClick; initView runs this again on the same views with the
     * same listener.
     */
    private void initListener(View view) {
        view.findViewById(R.id.sign_out_parent).setOnClickListener(this);
        view.findViewById(R.id.about_parent).setOnClickListener(this);
        view.findViewById(R.id.security_parent).setOnClickListener(this);
        view.findViewById(R.id.firmware_update_parent).setOnClickListener(this);
        view.findViewById(R.id.share_device_parent).setOnClickListener(this);
        view.findViewById(R.id.head_icon).setOnClickListener(this);
        view.findViewById(R.id.me_name_icon).setOnClickListener(this);
        view.findViewById(R.id.layout_feedback).setOnClickListener(this);
        view.findViewById(R.id.region_parent).setOnClickListener(this);
        view.findViewById(R.id.rebate_parent).setOnClickListener(this);
        view.findViewById(R.id.messageIcon).setOnClickListener(this);
    }

    /**
     * The region section and its divider are always shown or hidden together.
     */
    private void checkRegionFunc(View view) {
        if (RegionHelper.isEnableRegionFunc()) {

            view.findViewById(R.id.section_region).setVisibility(View.VISIBLE);
            view.findViewById(R.id.v_divider_region).setVisibility(View.VISIBLE);
        } else {

            view.findViewById(R.id.v_divider_region).setVisibility(View.GONE);
            view.findViewById(R.id.section_region).setVisibility(View.GONE);
        }
    }

    /**
     * Without user info it returns early and leaves the texts, avatar and dots as they were.
     */
    @Override
    public void refresh() {
        if (Content.userInfo == null) {
            return;
        }

        if (StringUtils.isNullOrEmpty(Content.userInfo.getNickName())) {
            String email = SharedPreferencesTool.getStringBySharedPreferences(App.getInstance(),
                    "userLogin", "0");

            int atIndex = email.indexOf("@");
            userName = atIndex >= 0 ? email.substring(0, atIndex) : email;
        } else {
            userName = Content.userInfo.getNickName();
            // A nickname that contains "@" is cut the same way, e.g. "bob@mail" becomes "bob".
            if (!StringUtils.isNullOrEmpty(userName) && userName.contains("@")) {
                userName = userName.substring(0, userName.indexOf("@"));
            }
        }
        // refresh can run before initView has bound the name view, hence the null check.
        if (mNameTxtView != null) {
            mNameTxtView.setText(userName);
        }

        if (StringUtils.isNotEmpty(Content.userInfo.getProfilePicUrl())) {
            updatePhoto(Content.userInfo.getProfilePicUrl());
        }

        // The firmware red dots follow an app-wide flag, not state held by this fragment.
        displayReadPoint(App.getInstance().isHaveFirmwareUpdateVersion());

        checkRebateIfShowRedPoint();

        checkUnreadMessage();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sign_out_parent:
                // Logs out first, then finishes the hosting activity so this screen is not left
                // behind.
                LoginActivity.logout(getContext());
                requireActivity().finish();
                break;
            case R.id.about_parent:
                navigate(AboutActivity.class);
                break;
            case R.id.security_parent:
                navigate(SecurityActivity.class);
                break;

            case R.id.firmware_update_parent:
                navigate(FirmwareListActivity.class);
                break;

            case R.id.share_device_parent:
                navigate(ShareDeviceActivity.class);
                break;

            case R.id.head_icon:
                dealTakePhoto();
                break;
            case R.id.me_name_icon:
                showInputDialog();
                break;

            case R.id.layout_feedback:
                navigate(FeedBackActivity.class);
                break;

            case R.id.rebate_parent:
                Intent mIntent = new Intent(getActivity(), RebateProgramActivity.class);
                navigate(mIntent);
                break;

            // Opens the region list in modify mode, passing the current code when a region is
            // known. The chosen region returns under request code 10001, and onActivityResult
            // reads KEY_REGION_CODE and KEY_REGION_NAME from it.
            case R.id.region_parent:
                String region = null;
                Intent intent = new Intent(getActivity(), RegionListActivity.class);
                intent.putExtra("KEY_REGION_MODIFY", true);
                if (Content.mRegion != null) {
                    region = Content.mRegion.getRegionCode();
                    intent.putExtra("KEY_REGION_CODE", region);
                }
                startActivityForResult(intent, 10001);
                break;

            case R.id.messageIcon:
                navigate(MessageListActivity.class);
                break;

            // Each voice-assistant row opens the same web screen with its own title and base URL;
            // the last argument is true for all three.
            case R.id.rl_amazon_alexa:

                ThirdPartyWebActivity.newInstance(getContext(), getString(R.string.amazon_alexa), WebUrlConstant.getAmazonAlexaBaseUrl(), true);
                break;

            case R.id.rl_google_home:

                ThirdPartyWebActivity.newInstance(getContext(), getString(R.string.google_home), WebUrlConstant.getGoogleHomeBaseUrl(), true);

                break;
            case R.id.rl_ifttt:

                ThirdPartyWebActivity.newInstance(getContext(), getString(R.string.ifttt), WebUrlConstant.getIFTTTBaseUrl(), true);

                break;
        }
    }

    /**
     * Opens the avatar action sheet directly when checkPermission returns true for camera and
     * storage. Otherwise it first shows an explanation dialog, whose Yes button requests the three
     * permissions with code 102 and whose No button only closes it.
     */
    public void dealTakePhoto() {

        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean lacksCodePermission = PermissionUtils.checkPermission(getContext(), permissions);
        if (lacksCodePermission) {
            showHeadIconDialog();
        } else {
            CommontTipsDialog.Builder builder = new CommontTipsDialog.Builder(getContext());
            builder.setTopImageVisiable(false);
            builder.setMessage(getString(R.string.we_need_access_to_your_photo_and_storage));
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                PermissionUtils.checkAndRequestPermission(getContext(), permissions, 102);
                dialog.cancel();
            });
            builder.setNegativeButton(R.string.no, (dialog, which) -> {
                dialog.cancel();
            });

            builder.create().show();
        }
    }

    /**
     * Update photo
     *
     * @param url photo
     */
    public void updatePhoto(String url) {
        // The argument is used only when Content.userInfo has no profile URL; e.g. a stored local
        // path is ignored once the server URL is set.
        String temp_url = url;

        if (Content.userInfo != null && StringUtils.isNotEmpty(Content.userInfo.getProfilePicUrl())) {
            temp_url = Content.userInfo.getProfilePicUrl();
        }

        refreshHeadIcon(temp_url);
    }

    private void refreshHeadIcon(String url) {
        try {
            // Skips empty URLs and the URL already loaded, so repeated refresh calls do not
            // restart Glide.
            if (StringUtils.isNotEmpty(url) && !url.equals(this.current_path)) {
                Glide.with(getContext()).load(url).apply(App.getInstance().mGlideOptions).into(mHeadIconView);
                // Recorded once the load is issued, not when Glide finishes it.
                this.current_path = url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles both firmware red dots together; each lookup is null-checked so a layout without one
     * of them does not fail.
     */
    protected void displayReadPoint(boolean isDisplay) {
        if (getRtView() == null) {
            return;
        }

        try {
            View view = getRtView().findViewById(R.id.red_point);
            if (view != null) {
                view.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
            }
            View red_point_content = getRtView().findViewById(R.id.red_point_content);
            if (red_point_content != null) {
                red_point_content.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefills the dialog with the current display name. An empty entry shows a toast and leaves
     * the dialog open. Otherwise the server update starts, and the immediate refresh still shows
     * the old name; the new one appears when onComplete updates the nickname and refreshes again.
     */
    public void showInputDialog() {
        UserNameDialog.Builder builder = new UserNameDialog.Builder(getContext());
        builder.setTitle(R.string.name);
        builder.setMessage(userName);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            String name = builder.getMessage();
            if (StringUtils.isNullOrEmpty(name)) {
                postShowToast(R.string.please_input_full_name);
            } else {

                updateUserInfo(name);

                refresh();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * Shows the loading dialog, which each callback dismisses. Sub-error 9999 gets the "illegal
     * name" message and other errors get a handled message. On success the local nickname is set,
     * so refresh can show it without fetching user info again.
     */
    public void updateUserInfo(final String name) {
        showLoadDialog();

        MSmartSDKHelper.getUserManager().modifyUserInfo(name, true, "", "", "", "", new MSmartCallback() {

            @Override
            public void onError(MSmartErrorMessage errorData) {
                dismissLoadDialog();
                if (errorData.getSubErrorCode() == 9999) {
                    showToast(getString(R.string.user_name_is_illegal));
                } else {
                    showToast(StringUtils.handleErrorMessage(errorData));
                }
            }

            @Override
            public void onComplete() {
                dismissLoadDialog();
                if (Content.userInfo != null) {
                    Content.userInfo.setNickName(name);
                }
                showToast(R.string.UpdateSuccess);
                refresh();
            }
        });
    }

    /**
     * Creates the folder and any missing parent folders; does nothing when it already exists.
     */
    private static void mkdirectory(String directory) {
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();// 这个方法创建文件夹
        }
    }

    /**
     * Cancel and outside-touch dismissal are turned off. The gallery item returns under
     * IMAGE_CODE, the camera item writes to PATH_TAKE_PHOTO and returns under CAMERA_REQUEST, and
     * the remove item uploads the default image.
     */
    public void showHeadIconDialog() {
        new ActionSheetDialog(getContext()).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem(getResources().getString(R.string.from_Photo), ActionSheetDialog.SheetItemColor.Blue, which -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
             intent.setType(IMAGE_TYPE);
             startActivityForResult(Intent.createChooser(intent, "Pick any photo"), IMAGE_CODE);
        }).addSheetItem(getResources().getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue, which -> {
            try {
                // The camera writes to this path, and onActivityResult reads the same
                // PATH_TAKE_PHOTO, so the two must stay the same.
                File photo = new File(PATH_TAKE_PHOTO);
                PermissionUtils.startActionCapture(this, photo, CAMERA_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).addSheetItem(getResources().getString(R.string.remove), ActionSheetDialog.SheetItemColor.Blue, which -> {

            removeHeadIcon();
        }).show();
    }

    /**
     * The rebate dot shows until the flag "has_enter_rebate_program" plus the user id is true, so
     * each account tracks this separately. refresh calls this only after its userInfo null check.
     */
    private void checkRebateIfShowRedPoint() {
        try {
            if (getRtView() == null) {
                return;
            }
            View mRedPoint = getRtView().findViewById(R.id.red_point_rebate);
            if (mRedPoint == null) {
                return;
            }

            boolean has_entered_rebate_program = SharedPreferencesTool.getBooleanBySharedPreferences(getContext(), "has_enter_rebate_program" + Content.userInfo.getId(), "0");

            if (has_entered_rebate_program) {
                mRedPoint.setVisibility(View.GONE);
            } else {
                mRedPoint.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rebate row shows only when needRebate is true (a user of the United States region).
     */
    private void checkRebateIfNeed(boolean needRebate) {
        try {
            if (getRtView() == null) {
                return;
            }
            View mRebateParent = getRtView().findViewById(R.id.rebate_parent);
            if (mRebateParent == null) {
                return;
            }
            mRebateParent.setVisibility(needRebate ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A count of zero or below hides the message dot; any positive count shows it.
     */
    private void checkUnreadMessage() {
        if (Content.mUnreadCount <= 0) {
            checkMessageIfShowRedPoint(false);
        } else {
            checkMessageIfShowRedPoint(true);
        }
    }

    private void checkMessageIfShowRedPoint(boolean isShow) {
        if (getRtView() == null) {
            return;
        }

        if (!isShow) {
            getRtView().findViewById(R.id.message_red_point).setVisibility(View.GONE);
        } else {
            getRtView().findViewById(R.id.message_red_point).setVisibility(View.VISIBLE);
        }
    }

    /**
     * MAIN mode delivers the event on the UI thread, so touching views here is allowed whichever
     * thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageUnreadEvent(MessageUnreadEvent event) {
        if (event != null) {
            checkMessageIfShowRedPoint(event.isUnread());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        printLog("resultCode=" + resultCode);
        Log.d("lqr", "requestCode: " + requestCode + "resultCode" + resultCode);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Region result: the label changes only for a non-empty name, while the rebate row is
        // always recomputed from the returned code.
        if (requestCode == 10001) {
            if (data == null) {
                return;
            }
            String code = data.getStringExtra("KEY_REGION_CODE");
            String name = data.getStringExtra("KEY_REGION_NAME");

            TextView mRegionView = getRtView().findViewById(R.id.tv_region);
            if (!TextUtils.isEmpty(name)) {
                mRegionView.setText(name);
            }
            // The returned code decides whether the rebate row shows.
            checkRebateIfNeed(RegionHelper.ifUserIsUniteStateRegion(code));

        } else if (requestCode == IMAGE_CODE)// 针对选择相册显示在图像上
        {
            // The picked image's URI is rotation-corrected into PATH_HEAD_PHOTO. The returned path
            // is then compressed and uploaded.
            String filePath = PATH_HEAD_PHOTO;

            mkdirectory(this.FILE_PATH);

            Log.d("lqr", "filePath: " + filePath);

            printLog("IMAGE_CODE");

            try {
                Uri uri = data.getData();
                filePath = PhotoBitmapUtils.amendRotatePhoto(uri, filePath, getContext());
                compressImage(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == CAMERA_REQUEST)// 针对相机直接显示在图像上
        {
            printLog("CAMERA_REQUEST");


            String filePath = PATH_TAKE_PHOTO;

            mkdirectory(FILE_PATH);

            // The captured file gets the same rotation fix, and the path this returns is what gets
            // compressed.
            filePath = PhotoBitmapUtils.amendRotatePhoto(filePath, getContext());
            Log.d("lqr", "filePath: " + filePath);


            compressImage(filePath);
        }
    }

    /**
     * Luban compresses in the background; ignoreBy(200) passes files of 200 KB or less through
     * uncompressed. onStart shows the loader, onSuccess hands the output file to uploadHeadIcon,
     * and onError hides the loader and logs.
     */
    private void compressImage(String filePath) {

        try {
            Luban.with(ContextUtil.getApplicationContext())
                    .ignoreBy(200)
                    .load(filePath)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            showLoad();
                        }

                        @Override
                        public void onSuccess(File file) {
                            uploadHeadIcon(file.getPath(), null);
                        }

                        @Override
                        public void onError(Throwable e) {

                            hideLoad();

                            L.e("ImageUploadHelper compress onError ", e.getMessage());
                        }
                    }).launch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the user manager from the SDK by the name "userManager" and uploads the file. Success
     * and failure both hide the loader, call refresh and notify the optional listener. Only
     * removeHeadIcon passes a listener, to show its toasts.
     */
    private void uploadHeadIcon(String filePath, UploadListener listener) {
        try {
            showLoad();
            MSmartUserManager userManager = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("userManager");
            userManager.uploadUserProfilePhoto(filePath, new MSmartDataCallback<Bundle>() {

                @Override
                public void onComplete(Bundle result) {
                    // Logs every key and value the upload returned.
                    Set<String> keySet = result.keySet();
                    for (String key : keySet) {
                        Log.i("JUNE", "Key=" + key + ", content=" + result.getString(key));
                    }

                    // Storing the returned URL in Content.userInfo is what makes the following
                    // refresh load the new avatar through updatePhoto.
                    String url = result.getString("profilePicUrl");

                    Content.userInfo.setProfilePicUrl(url);

                    hideLoad();

                    // The earlier saved copy is deleted before the bitmap in bm is written to the
                    // same path.
                    File out_file = new File(PATH_HEAD_PHOTO_SAVED);
                    if (out_file.isFile() && out_file.exists()) {
                        out_file.delete();

                    }

                    try {
                        ImageUtils.saveImage(PATH_HEAD_PHOTO_SAVED, ImageUtils.bitmap2Bytes(bm));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String userLoginID = SharedPreferencesTool.getStringBySharedPreferences(getContext(), "userLogin", "0");
                    // Records the saved copy under "<loginID>_photo", the key initView reads on
                    // the next start.
                    SharedPreferencesTool.saveStringBySharedPreferences(getContext(), userLoginID + "_photo", PATH_HEAD_PHOTO_SAVED);
                    refresh();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(MSmartErrorMessage errorData) {
                    printLog("onError ErrorCode=" + errorData.getErrorCode());
                    printLog("onError SubErrorCode=" + errorData.getSubErrorCode());
                    printLog("onError ErrorMessage=" + errorData.getErrorMessage());
                    hideLoad();
                    showToast(errorData.getErrorMessage());

                    // On failure, the locally stored photo path is parsed as a URI for the
                    // fallback image view.
                    String userLoginID = SharedPreferencesTool.getStringBySharedPreferences(getContext(), "userLogin", "0");

                    String photo = SharedPreferencesTool.getStringBySharedPreferences(getContext(), userLoginID + "_photo", "0");

                    if (StringUtils.isNotEmpty(photo)) {
                        Uri imageUri = Uri.parse(photo);
                        if (user_photo != null)
                            user_photo.setImageURI(imageUri);
                    }
                    refresh();
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoad();
        }
    }

    /**
     * Decodes the bundled default head image into bm and writes it over PATH_HEAD_PHOTO. It then
     * uploads that file as the new avatar, so removing means replacing the server photo with the
     * default. The upload runs even when decoding or writing throws.
     */
    private void removeHeadIcon() {
        try {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.login_head_icon);
            File out_file = new File(PATH_HEAD_PHOTO);
            if (out_file.isFile() && out_file.exists()) {
                out_file.delete();

            }
            ImageUtils.saveImage(PATH_HEAD_PHOTO, ImageUtils.compressImage2Bytes(bm));
            if (user_photo != null) {
                user_photo.setImageResource(R.drawable.login_head_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadHeadIcon(PATH_HEAD_PHOTO, new UploadListener() {
            @Override
            public void onSuccess() {
                showToast("Remove success.");
            }

            @Override
            public void onError() {
                showToast("Remove fail.");
            }
        });
    }

    /**
     * Lets a caller of uploadHeadIcon add its own reaction after the shared success or error
     * handling.
     */
    private interface UploadListener {

        void onSuccess();

        void onError();
    }
}
