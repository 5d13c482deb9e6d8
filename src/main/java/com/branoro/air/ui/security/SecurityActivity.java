/*
 * Screen with two rows. One opens the password-reset screen; the other asks for confirmation and
 * then deletes the account through the SDK user manager. It supplies its layout, title bar and
 * click wiring through the base activity's overridden hooks, and loadData does nothing.
 */
package com.branoro.air.ui.security;

import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.ResetPasswordActivity;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserManager;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

public class SecurityActivity extends JBaseActivity {
  @Override
  public int setLayout() {
    return R.layout.activity_security;
  }

  @Override
  public void initBar() {
    initTitle(R.string.security);
    initTopLeft(true, R.drawable.icon_back);
  }

  @Override
  public void initView() {
    findViewById(R.id.layout_password).setOnClickListener(this);
    findViewById(R.id.layout_delete_account).setOnClickListener(this);
  }

  @Override
  public void loadData() {

  }

  /**
   * Builds the confirmation dialog. Cancel has no listener and only dismisses it.
   */
  public void showDialog() {
    CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
    customBuilder.setTitle(R.string.delete_account_title);
    customBuilder.setMessage(R.string.delete_account_content);
    customBuilder.setNegativeButton(R.string.Cancel,
            null);
    customBuilder.setPositiveButton(R.string.ok,
            (dialogInterface, i) -> {
              showLoad();
              // Reads the credentials saved at login, with "0" as the default when absent. The
              // delete request uses these stored values, not fresh input.
              String email = SharedPreferencesTool.getStringBySharedPreferences(App.getInstance().getApplicationContext(), "userLogin", "0");
              String pw = SharedPreferencesTool.getStringBySharedPreferences(App.getInstance().getApplicationContext(), "userLoginpass", "0");
              // The cast relies on the SDK returning its user manager under the "userManager" key.
              MSmartUserManager manager = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("userManager");
              manager.unRegisterAccount(email, pw, new MSmartCallback() {
                @Override
                public void onComplete() {
                  // On success, the stored login and password are blanked, so later reads see
                  // empty values. The user is then sent to sign-in and this screen finishes.
                  SharedPreferencesTool.saveStringBySharedPreferences(App.getInstance().getApplicationContext(),
                          "userLogin", "");
                  SharedPreferencesTool.saveStringBySharedPreferences(App.getInstance().getApplicationContext(),
                          "userLoginpass", "");
                  hideLoad();
                  LoginActivity.toSignInActivityByDeleteAccount(mContext);
                  finish();
                }

                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                  hideLoad();
                  showToast(StringUtils.handleErrorMessage(errorMessage));
                }
              });
              // The dialog closes as soon as the request has started. The loading indicator shown
              // above covers the wait until either callback hides it.
              dialogInterface.cancel();
            });
    customBuilder.create().show();
  }

  @Override
  public void onClick(View v) {
    // The base handler runs first. After it, only the two rows matched below react.
    super.onClick(v);
    switch (v.getId()) {
      case R.id.layout_password:
        navigate(ResetPasswordActivity.class);
        break;
      case R.id.layout_delete_account:
        showDialog();
        break;
      default:
        break;
    }
  }
}
