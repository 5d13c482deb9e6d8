/*
 * Lets the user change their password through three fields for the current, new and confirmation
 * passwords. checkInputPass rejects the first empty field, then proceeds only when
 * PasswordUtils.checkPassword accepts the new pair. resetPassword then calls the SDK user manager
 * with the saved old and new values. On success the stored login password is emptied and the user
 * is sent to sign in; on error the message from StringUtils.handleErrorMessage is shown.
 * bindListener limits the new and confirm fields to letters, digits and listed symbols, and adds
 * watchers to all three fields that share editStart and editEnd.
 */
package com.branoro.air.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.BaseActivity;
import com.branoro.air.ui.tools.PasswordUtils;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.Utils;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 *
 */
public class ResetPasswordActivity extends BaseActivity {
	/**
	 * Cursor range written by whichever watcher ran last. All three watchers share it, so it holds
	 * valid values only within a single afterTextChanged call.
	 */
	private int editStart;//EditText起始位置
	private int editEnd;//EditText结束位置
	private CharSequence currentTemp;//当前密码
	private CharSequence newTemp;//新密码
	private CharSequence confirmTemp;//确认密码
	private EditText et_current_password,et_new_password,et_confirm_password;
	/**
	 * Focuses the field and asks the window to keep the soft keyboard shown, so typing can begin
	 * at once.
	 */
	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	
	Utils utils = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.password);
		initTopRight(false, 1, R.string.ok);
		initView();
		bindListener();

	}

	private void initView() {
		utils = new Utils(ResetPasswordActivity.this);
		et_current_password = (EditText) findViewById(R.id.current_password);
		et_new_password = (EditText) findViewById(R.id.new_password);
		et_confirm_password = (EditText) findViewById(R.id.confirm_password);
		showSoftInputFromWindow(this, et_current_password);
        
		
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The top-bar text and the OK button run the same check.
		case R.id.layout_top_right_text:
		case R.id.ok_btn:
			checkInputPass();
			break;
		
		}
	}

	/**
	 * Set only after validation passes; resetPassword reads them.
	 */
	private String newPassWord;
	private String oldPassWord;

	private void checkInputPass() {
		String tempOldPass = et_current_password
				.getText().toString();
		String tempNewPass = et_new_password
				.getText().toString();
		String tempNewRePass = et_confirm_password
				.getText().toString();
        // Fields are checked in order and only the first empty one is reported. No request is made
        // until all three are filled and checkPassword returns true.
        if(StringUtils.isNullOrEmpty(tempOldPass)){
        	showToast(R.string.Pleaseentertheoldpassword);
        }
		else if(StringUtils.isNullOrEmpty(tempNewPass)){
			showToast(R.string.Pleaseenterthenewpassword);

		}
	    else if(StringUtils.isNullOrEmpty(tempNewRePass)){
			showToast(R.string.Pleaseentertheconfirmpassword);

		}
        else if (PasswordUtils.checkPassword(this,tempNewPass,tempNewRePass)) {

			showLoad();
			oldPassWord = tempOldPass;
			newPassWord = tempNewPass;
			resetPassword();

		}

	}
	


	private void showToast(int resId ){
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}


	private void resetPassword() {

		showLoadDialog();
		// Both callbacks dismiss the loading dialog before acting.
		MSmartSDKHelper.getUserManager().modifyPassword(oldPassWord, newPassWord, new MSmartCallback(){

			@Override
			public void onError(MSmartErrorMessage errorMessage) {
				dismissLoadDialog();
				Toast.makeText(ResetPasswordActivity.this, StringUtils.handleErrorMessage(errorMessage), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete() {
				dismissLoadDialog();
				// Stores an empty string under "userLoginpass" before showing the success toast
				// and sending the user to sign in.
				SharedPreferencesTool.saveStringBySharedPreferences(
						ResetPasswordActivity.this, "userLoginpass", "");
				Toast.makeText(
						ResetPasswordActivity.this,R.string.Passwordchangeissuccessfulpleaseloginagain,Toast.LENGTH_SHORT)
						.show();
				LoginActivity.toSignInActivity(ResetPasswordActivity.this);
			}
			
		});

	}
	public void bindListener(){

 		
		// beforeTextChanged keeps the text as it stood, and afterTextChanged acts only when that
		// text is blank once trimmed. With the cursor past 0, it shows no_space and deletes from
		// one before the cursor to the selection end. It then writes the text back and puts the
		// cursor at editStart. With the cursor at 0 it returns and changes nothing.
		et_current_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				currentTemp = s;
			}
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void afterTextChanged(Editable s) {
				editStart = et_current_password.getSelectionStart();
				editEnd = et_current_password.getSelectionEnd();
				if (currentTemp.toString().trim().length() == 0 && TextUtils.isEmpty(currentTemp.toString().trim())) {
					if (editStart != 0) {
						Toast.makeText(ResetPasswordActivity.this,
								R.string.no_space, Toast.LENGTH_LONG).show();
					}else{
						return;
					}
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					et_current_password.setText(s);
					et_current_password.setSelection(tempSelection);
				}
			}
		});
		et_new_password.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
				// Returning "" drops the whole inserted text when any character is outside the
				// allowed set, such as a space; returning null keeps it. A deletion has an empty
				// source, which fails the + match, but the "" then replaces nothing, so deleting
				// still works.
				Pattern pattern = Pattern.compile("^[a-zA-Z0-9`~!@#$%^&*()-_+=|{}':;',\\[\\]\".<>/?]+$");
				Matcher matcher = pattern.matcher(charSequence.toString());
				if (!matcher.matches()) {
					return "";
				}
				return null;
			}
		}});
		// Uses the same rule as the new-password field, so both entries accept the same
		// characters.
		et_confirm_password.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
				Pattern pattern = Pattern.compile("^[a-zA-Z0-9`~!@#$%^&*()-_+=|{}':;',\\[\\]\".<>/?]+$");
				Matcher matcher = pattern.matcher(charSequence.toString());
				if (!matcher.matches()) {
					return "";
				}
				return null;
			}
		}});
		// Applies the same blank-text handling as the current-password watcher, using newTemp.
		et_new_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				newTemp = s;
			}
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void afterTextChanged(Editable s) {
				editStart = et_new_password.getSelectionStart();
				editEnd = et_new_password.getSelectionEnd();
				if (newTemp.toString().trim().length() == 0 && TextUtils.isEmpty(newTemp.toString().trim())) {
					if (editStart != 0) {
						Toast.makeText(ResetPasswordActivity.this,
								R.string.no_space, Toast.LENGTH_LONG).show();
					}else{
						return;
					}
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					et_new_password.setText(s);
					et_new_password.setSelection(tempSelection);
				}
			}
		});
		// Applies the same handling to the confirmation field, using confirmTemp.
		et_confirm_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				confirmTemp = s;
			}
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void afterTextChanged(Editable s) {
				editStart = et_confirm_password.getSelectionStart();
				editEnd = et_confirm_password.getSelectionEnd();
				if (confirmTemp.toString().trim().length() == 0 && TextUtils.isEmpty(confirmTemp.toString().trim())) {
					if (editStart != 0) {
						Toast.makeText(ResetPasswordActivity.this,
								R.string.no_space, Toast.LENGTH_LONG).show();
					}else{
						return;
					}
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					et_confirm_password.setText(s);
					et_confirm_password.setSelection(tempSelection);
				}
			}
		});
	}

}
