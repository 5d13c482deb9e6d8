/*
 * Validates account e-mails and passwords against fixed regular expressions and reports the first
 * failure found. Empty input, a malformed e-mail and mismatched passwords get a toast, while a
 * password that breaks the rule gets a modal dialog. Each public check returns true only when its
 * input passes.
 */
package com.branoro.air.ui.tools;

import android.content.Context;

import com.branoro.air.ui.R;
import com.branoro.util.L;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtils {

    public final static String EMAIL_REGEX = "^(\\w[-\\w.+]*)@([A-Za-z0-9][-A-Za-z0-9]*\\.)+([A-Za-z]{1,14})$";
    /**
     * The lookaheads need at least one ASCII letter and one digit, and the whole string must be 6
     * to 20 characters of any kind. "abc123" passes, "abcdef" fails.
     */
    public final static String PASSWORD_REGEX = "^(?=.*[a-zA-Z])(?=.*\\d)[\\s\\S]{6,20}$";
    /**
     * These repeat the 6 and 20 written into PASSWORD_REGEX; the regex is what enforces the
     * length.
     */
    public  static final int mMin_LEN = 6 ;
    public  static final int mMax_LEN = 20 ;

    private static boolean checkPassword(Context mContext, String password1) {
        boolean isGood = false ;
        int res = -1 ;
        if (StringUtils.isNullOrEmpty(password1)) {
            res = R.string.Accountorpasswordcannotbeempty;
        } else if (!isPassword(password1)) {
            res = R.string.password_rule_reminder_txt  ;
        } else {
            isGood = true;
        }
        if (!isGood) {
            // The rule message goes to a dialog that stays until dismissed; an empty password gets
            // a toast.
            if (res == R.string.password_rule_reminder_txt){
                showDialog(mContext,res);
            }else{
                ToastUtil.show(mContext,res);
            }

        }
        return isGood ;
    }

    public static boolean checkPassword(Context mContext, String password1, String password2){
        L.i("JUNE", "password1=***");
        L.i("JUNE","password2=***" );
        int res  = -1;
        boolean isGood = false ;
        // The && skips password2 when password1 fails, so at most one message appears; when both
        // pass, password1 is known to be non-null for equals.
        if(checkPassword(mContext,password1)
                && checkPassword(mContext,password2)){
            if(!password1.equals(password2)){
                res = R.string.password_do_not_match;

            }else{
                isGood = true;
            }
        }
        // res stays -1 when a single-password check failed, since that check already showed its
        // message; this avoids a second one.
        if (!isGood && res !=-1) {
            ToastUtil.show(mContext, res);
        }
        return isGood ;

    }


    public static boolean checkAccount(Context mContext, String account){
        int res  = -1;
        boolean isGood = false ;
        if (StringUtils.isNullOrEmpty(account)) {
            res = R.string.Accountorpasswordcannotbeempty;
        } else if (!isEmail(account) ) {
            res = R.string.Emailaccountformatisnotcorrect ;

        } else{
            isGood = true ;
        }
        if (!isGood ) {
            ToastUtil.show(mContext, res);
        }
        return isGood ;

    }
    public static boolean isEmail(String email){
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(EMAIL_REGEX);
        Matcher mather = pattern.matcher(email);
       return  mather.matches();
    }
    public static boolean isPassword(String password){
        Pattern pattern = Pattern.compile(PASSWORD_REGEX);
        Matcher mather = pattern.matcher(password);
        return  mather.matches();
    }

    public static void showDialog(Context mContext, int messageId) {
        CustomDialog.Builder _Builder = new CustomDialog.Builder(mContext);
        _Builder.setMessage(messageId);
        _Builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        CustomDialog _Dialog = _Builder.create();
        _Dialog.setCancelable(false);
        if (!_Dialog.isShowing()) {
            _Dialog.show();
        }
    }
}
