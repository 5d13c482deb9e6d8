/*
 * Collects static text helpers for the UI layer: building a SpannableString whose numbered
 * placeholders are overlaid with drawables, regex and emptiness checks for user input, and turning
 * SDK error codes into display text. Error translation runs in two tiers. errorCodeToString(int)
 * consults the newer code table first and sends every other code to errorCodeToMsgOld, which
 * returns an empty string for codes it does not list. handleErrorMessage and
 * errorCodeToString(MSmartErrorMessage) treat that empty result as the cue to fall back to the
 * SDK's own message text. A few codes resolve to localized resources through getString, which goes
 * through the App instance rather than a caller's Context.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no mutable state: every field is a static final constant and every method is static.
 */
public class StringUtils {
    /**
     * Whole-string pattern. The local part starts with a word character and continues with word
     * characters, hyphens, dots or plus signs. After the @ come one or more domain labels, each
     * starting with a letter or digit and ending in a dot, then a final label of 1 to 14 ASCII
     * letters. A domain with no dot never matches, because the label group needs at least one
     * trailing dot.
     */
    public static final String EMAIL_REGEX = "^(\\w[-\\w.+]*)@([A-Za-z0-9][-A-Za-z0-9]*\\.)+([A-Za-z]{1,14})$";
    /**
     * Matches an 11-character string: a three-character prefix from the listed 13, 14, 15 and 18
     * groups followed by exactly eight digits. The anchors reject any surrounding text, including
     * a leading plus sign.
     */
    public static final String REGEX_MOBILE = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

    /**
     * Placeholder template. formatStrImage swaps the NO marker for a 1-based position, so the
     * first drawable targets {1#pic}, the second {2#pic}, and so on.
     */
    public static final String PIC_INDEX = "{NO#pic}";

    /**
     * Overlays each drawable on the first occurrence of its numbered placeholder in value. The
     * placeholder characters stay in the string, and the ImageSpan is drawn in their place.
     * Placeholders are matched by argument position, not by their order in the text: "A {2#pic} B
     * {1#pic}" with drawables (x, y) puts y after A and x after B. With no drawables, the returned
     * span carries no images.
     */
    public static SpannableString formatStrImage(Context context, String value, int... drawables) {
        // Built from the full text up front; spans only mark ranges and never change its
        // characters.
        SpannableString spanString = new SpannableString(value);
        if (drawables != null && drawables.length > 0) {
            // Counting starts at 1 to match the {1#pic} numbering. It advances for every drawable,
            // including ones whose placeholder is missing, so a missing placeholder does not shift
            // the later drawables onto the wrong slots.
            int drawableIndex = 1;
            for (int drawable : drawables) {
                // For drawableIndex 3 this yields "{3#pic}", since the template contains the NO
                // marker exactly once.
                String index = PIC_INDEX.replace("NO", "" + drawableIndex);
                // If the placeholder is absent, indexOf returns -1 and this drawable is skipped.
                int pos = value.indexOf(index);
                // The span is created for every drawable, even one whose placeholder turns out to
                // be absent.
                ImageSpan imageSpan = new ImageSpan(context, drawable);
                if (pos >= 0) {
                    // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's start join it,
                    // while text inserted at its end stays outside. Only the first occurrence is
                    // covered, so a repeated placeholder for the same number shows as plain text.
                    spanString.setSpan(imageSpan, pos, pos + index.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                drawableIndex++;
            }
        }
        return spanString;
    }

    /**
     * 判断是不是一个合法的电子邮件地址
     */
    public static boolean isEmail(String email) {
        // The pattern is compiled on every call, and matches() requires the whole input to fit,
        // not just a substring.
        Pattern p = Pattern.compile(EMAIL_REGEX);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 判断是不是一个合法的手机号码
     */
    public static boolean isPhone(String phone) {
        // Same whole-string matching as isEmail, so a number with spaces or dashes between its
        // digits is rejected.
        Pattern pattern = Pattern.compile(REGEX_MOBILE);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * 判断写入字符串不为空
     *
     * @param value 写入字符串
     * @return true 写入字符不为空，false 写入字符串为空
     */
    public static boolean isNotEmpty(String value) {
        // Whitespace-only input, such as a single space, counts as not empty; the result is the
        // exact negation of isNullOrEmpty.
        return value != null && value.length() > 0;
    }

    public static boolean isNullOrEmpty(String value) {
        // Same test as TextUtils.isEmpty: true for null or a zero-length string.
        // handleErrorMessage uses it to decide whether to fall back to the SDK message.
        return (value == null || "".equals(value) ? true : false);
    }

    /**
     * appSDK common error code TO String
     */
    public static String errorCodeToMsgOld(int errorCode) {
        // Starting from an empty string rather than null is what makes the unknown-code result
        // empty instead of null.
        String result = "";

        // Each code label appears once, and every group ends in break, so only labels stacked
        // together share a message; the order of the cases does not affect any result.
        switch (errorCode) {
            case 1008:
                result = "SDK not initialized";
                break;
            case 1002:
                result = "Parameter error";
                break;
            case 1003:
                result = "Internet is not available";
                break;
            case 1004:
                result = "Internet Error";
                break;
            case 1005:
                result = "Internet Request time out";
                break;
            case 1006:
                result = "Internet request server time out";
                break;
            case 1007:
                result = "Internet Request status code error";
                break;
            case 1009:
                result = "Resolve json error";
                break;
            case 1101:
                result = "AppId is not exist";
                break;
            case 1102:
                result = "Do not support this area language";
                break;
            case 1103:
                result = "Server is Unavailable";
                break;
            case 1001:
                result = "invoke interface error, Please first login SDK and then use interface";
                break;
            case 1010:
                result = "Scan QR code must larger than 0";
                break;
            case 2001:
                result = "APPid is invalid";
                break;
            case 3008:
                result = "create family group failure";
                break;
            case 3009:
                result = "Setting default family group failure";
                break;
            case 3004:
                result = "Obtain family group failure";
                break;
            case 3002:
                result = "Obtain token failure";
                break;
            case 3003:
                result = "Obtain device type failure";
                break;
            case 3005:
                result = "Phone number is illegal ";
                break;
            case 3006:
                result = "Registration failure";
                break;
            case 3001:
                result = "Login Failure";
                break;
            case 3201:
                result = "You are not the user of this appliance";
                break;
            case 3202:
                result = "Email is not activated";
                break;
            case 3103:
                result = "The user is not activated";
                break;
            case 3104:
                result = "Sorry，the user was banned";
                break;
            case 3207:
                result = "Current third party user is bind";
                break;
            case 3208:
                result = "Current third party user is not bind";
                break;
            case 3203:
                result = "Account is disable ";
                break;
            case 3206:
                result = "Account has already been activated";
                break;
            // 3101 and 3007 both report a credentials error.
            case 3101:
            case 3007:
                result = "Account or password error";
                break;
            case 3102:
                result = "Account does not exist";
                break;
            case 3107:
                result = "The user have in the family";
                break;
            case 3205:
            case 3204:
            case 3209:
            case 3212:
            case 3213:
            case 4099:
                // These six codes resolve through getString to the localized unable_verify_account
                // text, so they follow the device language while the neighbouring messages stay in
                // English.
                result = getString(R.string.unable_verify_account);
                break;
            case 3210:
                result = "Verification code error";
                break;
            case 3211:
                result = "Phone has already been registered";
                break;
            case 3301:
                result = "This user belongs to Family member already";
                break;
            case 3302:
                result = "This family is not exist ";
                break;
            case 3303:
                result = "Can't delete family creator";
                break;
            case 3304:
                result = "can't delete yourself from family";
                break;
            case 3305:
                result = "Family creator can't quit family";
                break;
            case 3306:
                result = "can't distribute role";
                break;
            case 3307:
                result = "can't change creator role";
                break;
            case 3308:
                result = "This user is not family member";
                break;
            case 3309:
                result = "This user do not apply to join in family";
                break;
            case 3310:
                result = "The chosen user is not family member";
                break;
            case 3311:
                result = "Activate failure, request SN timeout";
                break;
            case 3312:
                result = "Signature error";
                break;
            case 3313:
                result = "Not invited to join in family or friend";
                break;
            case 3214:
                result = "Email sent failure";
                break;
            case 3123:
            case 4056:
                // 3123 and 4056 share one offline message.
                result = "Device is offline";
                break;
            case 3215:
                result = "not bind email";
                break;
            case 3124:
                result = "Email is already registered";
                break;
            case 3220:
                result = "no friend, can't delete";
                break;
            case 3219:
                result = "can't delete yourself";
                break;
            case 3218:
                result = "Device in family can't be share";
                break;
            case 3217:
                result = "already been friend";
                break;
            case 3216:
                result = "can't add yourself to be friend";
                break;
            case 3225:
                result = "Only support http post method";
                break;
            case 4001:
                result = "SSID error";
                break;
            case 4002:
                result = "QR code error";
                break;
            case 4003:
                result = "can't find access token";
                break;
            case 4010:
                result = "SSID and password send error";
                break;
            case 4011:
                result = "Network is not switched";
                break;
            case 4012:
                result = "This network can't be access to server";
                break;
            case 4018:
                result = "Binding failure, please check wifi module ";
                break;
            case 4019:
                result = "Binding parameter invalid";
                break;
            case 4020:
                result = "Activating failure";
                break;
            case 4025:
                result = "Configuration failure";
                break;
            case 4026:
                result = "Non Midea device";
                break;
            case 4027:
                result = "Midea device connect failure";
                break;
            case 4028:
                result = "device connection initialize failure";
                break;
            case 4029:
                result = "User must scan QR code when device is in AP mode";
                break;
            case 4030:
                result = "Obtaining device list failure";
                break;
            case 4031:
                result = "Socket creating failure";
                break;
            case 4033:
                result = "Obtaining appliance information timeout";
                break;
            case 4034:
                result = "Write into Device ID timeout";
                break;
            case 4035:
                result = "Write into WIFI configuration information timeout";
                break;
            case 4036:
                result = "Write into WIFI configuration information failure";
                break;
            case 4032:
                result = "Send TCP timeout";
                break;
            case 4038:
                result = "Configuration parameter failure";
                break;
            case 4039:
                result = "Scanning device failure in local network";
                break;
            case 4040:
                result = "async request failure";
                break;
            case 4041:
                result = "WIFI is not open";
                break;
            case 4042:
                result = "Can't find defined WIFI hotpot";
                break;
            case 4043:
                result = "Connecting hotspot failure";
                break;
            case 4044:
                result = "Connecting hotspot password error";
                break;
            case 4045:
                result = "Request bind failure";
                break;
            case 4046:
                result = "Scanning WIFI timeout";
                break;
            case 4047:
                result = "Connecting WIFI timeout";
                break;
            case 4048:
                result = "Not connected to WIFI network";
                break;
            case 4049:
                result = "Open and close Phone WIFI time out";
                break;
            case 4050:
                result = "Connecting AP hotpot parameter invalid";
                break;
            case 4051:
                result = "Using data transport interface invalid";
                break;
            case 4052:
                result = "Activating failure, Device is not configured";
                break;
            case 4053:
                result = "Family ID invalid";
                break;
            case 4062:
                result = "Request server delete device failure";
                break;
            case 4054:
                result = "Appliance registration failure";
                break;
            case 4055:
                result = "Device is not activated, can't be control via internet";
                break;
            case 4057:
                result = "Push code invalid";
                break;
            case 4058:
                result = "Resolve push message failure";
                break;
            case 4059:
                result = "Device Control timeout";
                break;
            case 4060:
                result = "Device ID invalid";
                break;
            case 4061:
                result = "Database delete device invalid";
                break;
            case 4063:
                result = "No local device, add failure or been deleted";
                break;
            case 4064:
                result = "SDK do not support local control";
                break;
            case 4065:
                result = "SDK do not support remote control";
                break;
            case 4066:
                result = "SDK do not support local or remote control";
                break;
            case 4067:
                result = "Device is not exist";
                break;
            case 4068:
                result = "Broadcasting parameter invalid";
                break;
            case 4069:
                result = "Obtaining quick-connection device timeout";
                break;
            case 4070:
                result = "Require validation";
                break;
            case 4071:
                result = "Validation timeout";
                break;
            case 4072:
                result = "parameter timeout should be larger than 0";
                break;
            case 4073:
                result = "Obtaining device subtype parameter invalid";
                break;
            case 6017:
                result = "Send adding friend request";
                break;
            case 6016:
                result = "Add configured device failure";
                break;
            case 6015:
                result = "Configure device failure";
                break;
            // 3105 and 3106 use the same localized resource as the group above that contains 3204
            // and 4099.
            case 3105:
            case 3106:
                result = getString(R.string.unable_verify_account);
                break;
            // 6014 and 7002 share one message, as do the stacked label pairs below for family
            // deletion and renaming.
            case 6014:
            case 7002:
                result = "Logout family parameter invalid";
                break;
            case 6002:
                result = "User login again";
                break;
            case 6001:
                result = "Device offline";
                break;
            case 6000:
                result = "Device online";
                break;
            case 7019:
                result = "have no permission";
                break;
            case 7018:
                result = "Family member is not exist";
                break;
            case 7000:
                result = "apply join in family parameter invalid";
                break;
            case 7001:
                result = "apply join in family response parameter invalid";
                break;
            case 7006:
            case 7003:
                result = "Delete family parameter invalid";
                break;
            case 7004:
                result = "Invite join in family request parameter invalid";
                break;
            case 7005:
                result = "Invite join in family response parameter invalid";
                break;
            case 7010:
            case 7012:
                result = "Modify family name parameter invalid";
                break;
            case 7011:
                result = "Modify family information invalid";
                break;
            case 7013:
                result = "Modify family name failure";
                break;
            case 7014:
                result = "Setting default family group parameter failure";
                break;
            case 7008:
                result = "Obtain family parameter invalid";
                break;
            case 7009:
                result = "Can't check family";
                break;
            case 7021:
                result = "Change family interface parameter invalid";
                break;
            case 7020:
                result = "Obtain family member interface invalid";
                break;
            case 7007:
                result = "Create family parameter invalid";
                break;
            case 7016:
                result = "Logout family error, because you are not the owner";
                break;
            case 7017:
                result = "Delete family error, because you are not the owner";
                break;
            case 6118:
                result = "Friend request friend request";
                break;
            case 6114:
                result = "Owner delete device";
                break;
            case 6113:
                result = "Cancel sharing device";
                break;
            case 6112:
                result = "Share device response";
                break;
            case 6111:
                result = "Share device request";
                break;
            case 6110:
                result = "Family group mode delete device";
                break;
            case 6109:
                result = "Family group mode add device";
                break;
            case 6108:
                result = "Response sharing device";
                break;
            case 6107:
                result = "Request device owner share it";
                break;
            case 6106:
                result = "SDK validation";
                break;
            case 6105:
                result = "Device validation";
                break;
            case 6104:
                result = "QR code illegal";
                break;
            case 6103:
                result = "JD connection";
                break;
            case 6102:
                result = "QL connection";
                break;
            case 6101:
                result = "AP connection";
                break;
            case 4074:
                result = "Request sharing device parameter invalid";
                break;
            case 4075:
                result = "Request sharing device failure, you are the owner of this device";
                break;
            case 4076:
                result = "Request sharing device failure,device is not bind";
                break;
            case 4077:
                result = "Device is been bind";
                break;
            case 4104:
                result = "Request Device ID invalid";
                break;
            case 4105:
                result = "This device is not connected to M-cloud";
                break;
            case 4106:
                result = "Control failed, please try again";
                break;
            case 4107:
                result = "Device SN invalid";
                break;
            case 4101:
                result = "Device type is not exist";
                break;
            case 4102:
                result = "Device is already in Family";
                break;
            case 4103:
                result = "Device is disconnected with server";
                break;
            case 4108:
                result = "Device Subtype is not exist";
                break;
            case 4109:
                result = "Not the device owner";
                break;
            case 4110:
                result = "Friend can't be yourself";
                break;
            case 4111:
                result = "device is not banded";
                break;
            case 4112:
                result = "User has build connection with device";
                break;
            case 4113:
                result = "Device Owner can's share";
                break;
            case 4116:
                result = "User has not relationship with device";
                break;
            case 4114:
                result = "async transmission result is not exist";
                break;
            case 4115:
                result = "async transmission ID is not exist";
                break;
            case 5001:
                result = "Html 5 package is not exist";
                break;
            case 5002:
                result = "Package information error";
                break;
            case 5003:
                result = "create TCP connection failure";
                break;
            case 6003:
                result = "Server push ";
                break;
            case 6004:
                result = "Device reactivated";
                break;
            case 6005:
                result = "Configure device";
                break;
            case 6006:
                result = "DeviceID update";
                break;
            case 6007:
                result = "dealing push message failure";
                break;
            case 6008:
                result = "delete family ";
                break;
            case 6009:
                result = "delete family member invalid";
                break;
            case 6010:
                result = "join in family request";
                break;
            case 6011:
                result = "Join in family response";
                break;
            case 6012:
                result = "Invite user join in family request";
                break;
            case 6013:
                result = "Invite user join in family response";
                break;
        }

        // Still the empty initial value when no case matched.
        return result;
    }

    /**
     * Formats an error as "[code]:text" for display. A null error yields code 0, which neither
     * table lists, so the result is "[0]:". A listed code such as 4059 gives "[4059]:Device
     * Control timeout". For an unlisted code, the text from getErrorMessage() follows the
     * brackets; if that text is null, string concatenation renders it as the word null.
     */
    public static String handleErrorMessage(MSmartErrorMessage error) {
        // 0 stands for "no error object". It falls to the default branch and then to the empty
        // result of errorCodeToMsgOld.
        int code = 0;
        if (error != null) {
            // Only the sub-error code drives the lookup.
            code = error.getSubErrorCode();
        }

        // Both tables are consulted, newer first, before the SDK message is used.
        String errorStr = errorCodeToString(code);
        // The null check on error is repeated here because a null error still reaches this line,
        // with code 0 and an empty lookup result.
        if (isNullOrEmpty(errorStr) && error != null) {
            errorStr = error.getErrorMessage();
        }

        // The code is always shown, even when the text is empty, so an unmapped error without a
        // message still displays its number.
        return "[" + code + "]:" + errorStr;
    }


    /**
     * appSDK common error code TO String
     */
    public static String errorCodeToString(int errorCode) {
        // Declared without a value; every branch, including default, assigns it before the return.
        String result;


        switch (errorCode) {
            //common error code 公共码
            //network exception
            case 8192:
                // The network failure text comes from a localized resource, while most other
                // messages in this table are fixed English.
                result = getString(R.string.network_not_good);
                break;
            ///http
            case 8193:
                result = "Http timeout";
                break;
            case 8195:
                result = "Http error";
                break;
            case 8194:
                result = "Parse http failed";
                break;
            case 8196:
                result = "Http server error";
                break;

            //tcp
            case 8448:
            case 8449:
            case 8450:
            case 8451:
                // The four TCP codes 8448 through 8451 share the same retry message that the older
                // table gives for 4106.
                result = "Control failed, please try again";
                break;
            case 8454:
                result = "Device protocol illegal";
                break;
            case 8452:
                result = "Send socket disconnect";
                break;

            case 8453:
                result = "Parse device protocol error";
                break;

            //公共码end


            //启动设备
            case 4353:
                // 4353 maps to the same localized unable_verify_account text as several account
                // codes in the older table.
                result = getString(R.string.unable_verify_account);
                break;
            case 4613:
                result = "Device type invalid";
                break;
            case 4352:
                result = "Interface calls repeatedly";
                break;
            case 12289:
                result = "Configure type invalid";
                break;
            case 12290:
                result = "Configuring is running";
                break;

            case 4609:
                result = "Device don’t exist";
                break;
            case 4610:
                result = "Device already binded";
                break;

            //upgrade
            case 8704:
                result = "Unknown message";
                break;
            case 8705:
                result = "Upgrade file lost";
                break;
            case 8706:
                result = "Download error";
                break;
            case 8707:
                result = "File checksum error";
                break;
            case 8708:
                result = "TFTP server timeout";
                break;
            case 8709:
                result = "File name is wrong";
                break;
            case 8710:
                result = "Protocol doesn’t support";
                break;
            case 8711:
                result = "Partition invalid";
                break;
            case 8712:
                result = "Image hdr error";
                break;
            case 8713:
                result = "Device restart failed";
                break;

            //WIFI相关错误码
            case 12801:
            case 14849:
                // 12801 and 14849 share one message for an unsupported router encryption type.
                result = "Router encryption type unsupported";
                break;
            case 12544:
                result = "Enable WiFi failed";
                break;
            case 12800:
                result = "Connect router failed";
                break;
            case 12802:
                result = "Router password is wrong";
                break;
            case 12803:
                result = "Router WiFi is not enabled";
                break;
            case 12804:
                result = "Connect router timeout";
                break;
            case 14848:
                result = "Reconnect router failed";
                break;
            case 14850:
                result = "Reconnect, Router password is wrong";
                break;
            case 14851:
                result = "Connection router WiFi is not enabled";
                break;
            case 14852:
                result = "Reconnect router timeout";
                break;


            //AP网络

            case 13056:
                result = "Connect AP failed";
                break;
            case 13057:
                result = "AP WiFi is not enabled";
                break;
            case 13058:
                result = "Connect AP timeout";
                break;
            case 13059:
                result = "AP password is wrong";
                break;

            case 13312:
                result = "Find device in AP timeout";
                break;//AP查询设备

            //tcp 传输
            case 14336:
                result = "Switch STA:Data transmission request failed";
                break;
            case 14339:
                result = "Switch STA:Parse data transmission failed";
                break;

            //get A0///配置

            case 14080:
                result = "Get A0:Data transmission failed";
                break;
            case 14081:
                result = "Get A0:Data transmission thread interrupt";
                break;
            case 14082:
                result = "Get A0:Data transmission timeout";
                break;
            case 14083:
                result = "Get A0:Parse data transmission failed";
                break;
            case 14084:
                result = "Socket transmission disconnect";
                break;
            case 14337:
                result = "Switch STA:Data transmission thread interrupt";
                break;
            case 14338:
                result = "Switch STA:Data transmission request timeout";
                break;
            case 14340:
                result = "Send socket interrupt";
                break;


            case 15104:
                result = "Find device in router timeout";
                break;// 找设备
            case 13568:
                result = "Connect device failed";
                break;


            //配置wifi到设备写入TCP

            case 14592:
                result = "Write wifi cfg:Data transmission request failed";
                break;
            case 14595:
                result = "Write wifi cfg:Parse data transmission failed";
                break;
            case 14593:
                result = "Write wifi cfg:Data transmission thread interrupt";
                break;
            case 14594:
                result = "Write wifi cfg:Data transmission request timeout";
                break;
            case 14596:
                result = "Write wifi cfg:Send socket disconnect";
                break;


            //写入唯一ID

            case 13824:
                result = "Write id:Data transmission request failed";
                break;
            case 13827:
                result = "Write id:arse data transmission failed";
                break;

            case 13825:
                result = "Write id:Data transmission thread interrupt";
                break;
            case 13826:
                result = "Write id:Data transmission request timeout";
                break;
            case 13828:
                result = "Write id:Send socket disconnect";
                break;


            //配路由
            case 15360:
                result = "Maltiest configure failed";
                break;
            case 15361:
                result = "Multi configure WiFi invalid";
                break;

            //连接设备
            case 218113:
                // 218113 lies far outside the other ranges but is matched like any other int
                // label.
                result = "Connect device exception";
                break;

            case 4945:
                result = "Family doesn’t exist";
                break;
            case 4946:
                result = "You aren’t family member";
                break;
            case 4947:
                result = "You aren’t family owner";
                break;


            // Any code not listed above, including 0 and negative values, is delegated to the
            // older table, which may return an empty string.
            default:
                result = errorCodeToMsgOld(errorCode);
                break;
        }

        return result;
    }

    /**
     * Variant for callers that need plain text with no code prefix. The error must be non-null,
     * since its sub-code is read immediately. Text is resolved from both code tables first, then
     * from the public errorMessage field, then from a generic retry sentence. For example, an
     * unlisted code with an empty errorMessage yields "Something went wrong, please try again.".
     */
    public static String errorCodeToString(MSmartErrorMessage error) {
        String result;
        int errorCode;


        errorCode = error.getSubErrorCode();


        result = errorCodeToString(errorCode);


        // TextUtils.isEmpty treats null and zero-length alike, so either kind of empty table
        // result moves on to the SDK text.
        if (TextUtils.isEmpty(result)) {
            // Reads the errorMessage field directly, whereas handleErrorMessage goes through
            // getErrorMessage().
            if (TextUtils.isEmpty(error.errorMessage)) {
                // Fixed English fallback, used only when neither table nor the SDK supplies any
                // text.
                result = "Something went wrong, please try again.";
            } else {
                result = error.errorMessage;
            }
        }

        return result;
    }


    /**
     * Resolves a string resource through the Resources of the App instance, so the error tables
     * can run without a caller's Context. It depends on App.getInstance() returning a usable
     * instance, and the text follows that Resources' current locale.
     */
    private static String getString(int descResId) {
        return App.getInstance().getResources().getString(descResId);
    }
}
