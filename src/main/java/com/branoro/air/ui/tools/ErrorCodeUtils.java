/*
 * Turns numeric error codes reported through the SDK into English messages for the user interface,
 * and also offers two string checks and two validation patterns. handleErrorMessage takes the sub
 * error code out of an MSmartErrorMessage and passes it to errorCodeToString. errorCodeToString
 * answers from its own table and hands every code it does not list to errorCodeToMsgOld. That
 * older table ends in a default that builds a generic message containing the code, so the chain
 * yields a non-null string for any int value. Every member is static and the class keeps no
 * mutable state, so calls need no set-up and no particular order.
 */
package com.branoro.air.ui.tools;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

public class ErrorCodeUtils {

    /**
     * Anchored pattern for an 11-character mobile number: a two-digit prefix of 13, 14, 15 or 18,
     * then one character limited by a class that depends on the prefix, then exactly eight digits.
     * For example, 13812345678 matches as 13, 8 and 12345678. A number with a leading plus sign or
     * a twelfth digit fails because of the ^ and $ anchors.
     */
    public static final String REGEX_MOBILE    = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
    public static final String EMAIL_REGEX     = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";


   /**
    * Returns true only for a non-null string with at least one character; whitespace counts as
    * content, so a single space gives true. The null check comes first so that length() is never
    * called on null.
    */
   public static boolean isNotEmpty(String str){
       if(str!=null&&str.length()>0){
           return true;
       }else {
           return false;
       }

   }

    /**
     * Gives the opposite of isNotEmpty for every input: true for null or a zero-length string,
     * false otherwise, including strings made only of spaces. Because the null test
     * short-circuits, the equals call only ever sees non-null values.
     */
    public static boolean isNullOrEmpty(String str){
        if(str == null || "".equals(str)){
            return true;
        }else {
            return false;
        }
    }


    /**
     * Older code table and the last stage of the lookup chain. Each listed code returns a fixed
     * English message, and several codes share one message through case fall-through. Any other
     * value, including zero and negatives, reaches the default branch, so the method never returns
     * null. errorCodeToString calls it for every code its own switch does not list.
     */
    public static String errorCodeToMsgOld(int code) {
        switch (code) {
            // Codes from 1001 to 1103 cover SDK start-up, parameters, network availability and
            // server reachability; 1001 asks the user to log in to the SDK before calling its
            // interfaces.
            case 1001:
                return "invoke interface error, Please first login SDK and then use interface";
            case 1002:
                return "Parameter error";
            case 1003:
                return "Internet is not available";
            case 1004:
                return "Internet Error";
            case 1005:
                return "Internet Request time out";
            case 1006:
                return "Internet request server time out";
            case 1007:
                return "Internet Request status code error";
            case 1008:
                return "SDK not initialized";
            case 1009:
                return "Resolve json error";
            case 1010:
                return "Scan QR code must larger than 0";
            case 1101:
                return "AppId is not exist";
            case 1102:
                return "Do not support this area language";
            case 1103:
                return "Server is Unavailable";

            case 2001:
                return "APPid is invalid";

            case 3001:
                return "Login Failure";
            case 3002:
                return "Obtain token failure";
            case 3003:
                return "Obtain device type failure";
            case 3004:
                return "Obtain family group failure";
            case 3005:
                return "Phone number is illegal ";
            case 3006:
                return "Registration failure";
            case 3007:
                return "Account or password error";
            case 3008:
                return "create family group failure";
            case 3009:
                return "Setting default family group failure";
            // 3101 returns the same text as 3007, so the message alone does not tell the user
            // which of the two codes occurred.
            case 3101:
                return "Account or password error";
            case 3102:
                return "Account does not exist";
            case 3103:
                return "The user is not activated";
            case 3104:
                return "Sorry，the user was banned";
            // 3105 and 3106 fall through to a shared message. The same text is also returned for
            // 3204, 3205, 3209, 3212, 3213 and 4099 below and for 4353 in errorCodeToString, so
            // all of these show the user one sign-in prompt.
            case  3105:
            case  3106:
                return "Unable to verify account, please sign in again";
            case 3107:
                return "The user have in the family";
            case 3123:
                return "Device is offline";
            case 3124:
                return "Email is already registered";
            case 3201:
                return "You are not the user of this appliance";
            case 3202:
                return "Email is not activated";
            case 3203:
                return "Account is disable ";
            case 3204:
            case 3205:
            case 3209:
            case 3212:
            case 3213:
            case 4099:
                return "Unable to verify account, please sign in again";
            case 3206:
                return "Account has already been activated";
            case 3207:
                return "Current third party user is bind";
            case 3208:
                return "Current third party user is not bind";
            case 3210:
                return "Verification code error";
            case 3211:
                return "Phone has already been registered";
            case 3214:
                return "Email sent failure";


            case 3215:
                return "not bind email";
            case 3216:
                return "can't add yourself to be friend";
            case 3217:
                return "already been friend";
            case 3218:
                return "Device in family can't be share";
            case 3219:
                return "can't delete yourself";
            case 3220:
                return "no friend, can't delete";


            case 3301:
                return "This user belongs to Family member already";
            case 3302:
                return "This family is not exist ";
            case 3303:
                return "Can't delete family creator";
            case 3304:
                return "can't delete yourself from family";
            case 3305:
                return "Family creator can't quit family";
            case 3306:
                return "can't distribute role";
            case 3307:
                return "can't change creator role";
            case 3308:
                return "This user is not family member";
            case 3309:
                return "This user do not apply to join in family";

            case 3310:
                return "The chosen user is not family member";
            case 3311:
                return "Activate failure, request SN timeout";
            case 3312:
                return "Signature error";
            case 3313:
                return "Not invited to join in family or friend";

            // 3225 sits among the 33xx cases rather than in numeric order. A switch matches by
            // value regardless of case order, and Java rejects duplicate labels at compile time,
            // so each listed code maps to exactly one message. The same holds for 6109, placed
            // after 6118.
            case 3225:
                return "Only support http post method";
            case 4001:
                return "SSID error";
            case 4002:
                return "QR code error";
            case 4003:
                return "can't find access token";
            case 4010:
                return "SSID and password send error";

            case 4011:
                return "Network is not switched";
            case 4012:
                return "This network can't be access to server";


            case 4018:
                return "Binding failure, please check wifi module ";
            case 4019:
                return "Binding parameter invalid";
            case 4020:
                return "Activating failure";

            case 4025:
                return "Configuration failure";
            case 4026:
                return "Non Midea device";
            case 4027:
                return "Midea device connect failure";
            case 4028:
                return "device connection initialize failure";
            case 4029:
                return "User must scan QR code when device is in AP mode";
            case 4030:
                return "Obtaining device list failure";
            case 4031:
                return "Socket creating failure";
            case 4032:
                return "Send TCP timeout";
            case 4033:
                return "Obtaining appliance information timeout";
            case 4034:
                return "Write into Device ID timeout";
            case 4035:
                return "Write into WIFI configuration information timeout";
            case 4036:
                return "Write into WIFI configuration information failure";
            case 4038:
                return "Configuration parameter failure";
            case 4039:
                return "Scanning device failure in local network";
            case 4040:
                return "async request failure";
            case 4041:
                return "WIFI is not open";
            case 4042:
                return "Can't find defined WIFI hotpot";
            case 4043:
                return "Connecting hotspot failure";
            case 4044:
                return "Connecting hotspot password error";
            case 4045:
                return "Request bind failure";
            case 4046:
                return "Scanning WIFI timeout";
            case 4047:
                return "Connecting WIFI timeout";
            case 4048:
                return "Not connected to WIFI network";
            case 4049:
                return "Open and close Phone WIFI time out";
            case 4050:
                return "Connecting AP hotpot parameter invalid";
            case 4051:
                return "Using data transport interface invalid";
            case 4052:
                return "Activating failure, Device is not configured";
            case 4053:
                return "Family ID invalid";
            case 4054:
                return "Appliance registration failure";
            case 4055:
                return "Device is not activated, can't be control via internet";
            case 4056:
                return "Device is offline";
            case 4057:
                return "Push code invalid";
            case 4058:
                return "Resolve push message failure";
            case 4059:
                return "Device Control timeout";
            case 4060:
                return "Device ID invalid";
            case 4061:
                return "Database delete device invalid";
            case 4062:
                return "Request server delete device failure";
            case 4063:
                return "No local device, add failure or been deleted";
            case 4064:
                return "SDK do not support local control";
            case 4065:
                return "SDK do not support remote control";
            case 4066:
                return "SDK do not support local or remote control";
            case 4067:
                return "Device is not exist";
            case 4068:
                return "Broadcasting parameter invalid";
            case 4069:
                return "Obtaining quick-connection device timeout";
            case 4070:
                return "Require validation";
            case 4071:
                return "Validation timeout";
            case 4072:
                return "parameter timeout should be larger than 0";
            case 4073:
                return "Obtaining device subtype parameter invalid";
            case 4074:
                return "Request sharing device parameter invalid";
            case 4075:
                return "Request sharing device failure, you are the owner of this device";
            case 4076:
                return "Request sharing device failure,device is not bind";
            case 4077:
                return "Device is been bind";

            case 4101:
                return "Device type is not exist";
            case 4102:
                return "Device is already in Family";

            case 4103:
                return "Device is disconnected with server";
            case 4104:
                return "Request Device ID invalid";
            case 4105:
                return "This device is not connected to M-cloud";
            case 4106:
                return "Control failed, please try again";
            case 4107:
                return "Device SN invalid";
            case 4108:
                return "Device Subtype is not exist";
            case 4109:
                return "Not the device owner";
            case 4110:
                return "Friend can't be yourself";
            case 4111:
                return "device is not banded";
            case 4112:
                return "User has build connection with device";
            case 4113:
                return "Device Owner can's share";
            case 4114:
                return "async transmission result is not exist";
            case 4115:
                return "async transmission ID is not exist";
            case 4116:
                return "User has not relationship with device";

            case 5001:
                return "Html 5 package is not exist";
            case 5002:
                return "Package information error";
            case 5003:
                return "create TCP connection failure";
            // Codes 6000 to 6118 mostly name events rather than failures, such as a device going
            // online or offline, a server push or a family request. They still come back through
            // this method as plain message text.
            case 6000:
                return "Device online";
            case 6001:
                return "Device offline";
            case 6002:
                return "User login again";
            case 6003:
                return "Server push ";
            case 6004:
                return "Device reactivated";
            case 6005:
                return "Configure device";
            case 6006:
                return "DeviceID update";
            case 6007:
                return "dealing push message failure";
            case 6008:
                return "delete family ";
            case 6009:
                return "delete family member invalid";
            case 6010:
                return "join in family request";
            case 6011:
                return "Join in family response";
            case 6012:
                return "Invite user join in family request";
            case 6013:
                return "Invite user join in family response";
            // 6014 and 7002 share this branch and return one text.
            case 6014:
            case 7002:
                return "Logout family parameter invalid";
            case 6015:
                return "Configure device failure";
            case 6016:
                return "Add configured device failure";
            case 6017:
                return "Send adding friend request";
            case 6101:
                return "AP connection";
            case 6102:
                return "QL connection";
            case 6103:
                return "JD connection";
            case 6104:
                return "QR code illegal";
            case 6105:
                return "Device validation";
            case 6106:
                return "SDK validation";

            case 6107:
                return "Request device owner share it";
            case 6108:
                return "Response sharing device";
            case 6110:
                return "Family group mode delete device";
            case 6111:
                return "Share device request";
            case 6112:
                return "Share device response";
            case 6113:
                return "Cancel sharing device";

            case 6114:
                return "Owner delete device";
            case 6118:
                return "Friend request friend request";
            case 6109:
                return "Family group mode add device";
            // Codes from 7000 to 7021 describe invalid parameters and permission errors for family
            // operations; 7003 and 7006 share one message, as do 7010 and 7012.
            case 7000:
                return "apply join in family parameter invalid";
            case 7001:
                return "apply join in family response parameter invalid";
            case 7003:
            case 7006:
                return "Delete family parameter invalid";
            case 7004:
                return "Invite join in family request parameter invalid";
            case 7005:
                return "Invite join in family response parameter invalid";
            case 7007:
                return "Create family parameter invalid";
            case 7008:
                return "Obtain family parameter invalid";
            case 7009:
                return "Can't check family";
            case 7010:
            case 7012:
                return "Modify family name parameter invalid";
            case 7011:
                return "Modify family information invalid";
            case 7013:
                return "Modify family name failure";
            case 7014:
                return "Setting default family group parameter failure";
            case 7015:
                return "Scanning family parameter invalid";
            case 7016:
                return "Logout family error, because you are not the owner";
            case 7017:
                return "Delete family error, because you are not the owner";
            case 7018:
                return "Family member is not exist";
            case 7019:
                return "have no permission";
            case 7020:
                return "Obtain family member interface invalid";
            case 7021:
                return "Change family interface parameter invalid";
            // Unlisted codes get the number prefixed to a generic message, so 9999 gives
            // "9999:Operation failed, please try again" and 0 gives "0:Operation failed, please
            // try again".
            default:
                return code + ":Operation failed, please try again";
        }

    }

    /**
     * Entry point for an SDK error object: only getSubErrorCode is read, so no other value carried
     * by the message affects the returned text.
     */
    public static String handleErrorMessage(MSmartErrorMessage message) {
        // A null message is mapped to code 0, which neither table lists. The result is then the
        // default text "0:Operation failed, please try again" instead of a NullPointerException.
        return errorCodeToString(message != null ? message.getSubErrorCode() : 0x0000);
    }


    /**
     * 错误码映射表
     */
    public static String errorCodeToString(int errorcode) {
        // The starting value is kept only for 12801 and 14849, whose cases break without
        // assigning. Every other branch, including the default, overwrites it, so changing this
        // initial text changes the message for just those two codes.
        String temp = "Router encryption type unsupported";

        // Codes here come in contiguous blocks: interface and account errors near 4352, device and
        // family errors near 4609 and 4945, HTTP from 8192, device control from 8448, firmware
        // upgrade from 8704, and network configuration steps from 12289 to 15361. None of these
        // values is a case in errorCodeToMsgOld, so neither table shadows the other.
        switch (errorcode) {

            // 4352 covers repeated interface calls; 4353 returns the same sign-in prompt as 3105,
            // 3106, 3204 and the others in the older table.
            case 4352:
                temp = "Interface calls repeatedly";
                break;
            case 4353:
                temp = "Unable to verify account, please sign in again";
                break;
            case 4609:
                temp = "Device don\u2019t exist";
                break;
            case 4610:
                temp = "Device already binded";
                break;
            case 4613:
                temp = "Device type invalid";
                break;
            case 4945:
                temp = "Family doesn\u2019t exist";
                break;
            case 4946:
                temp = "You aren\u2019t family member";
                break;
            case 4947:
                temp = "You aren\u2019t family owner";
                break;

            // Codes 8192 to 8196 are HTTP-level failures; 8192 asks the user to check the mobile
            // network.
            case 8192:
                temp = "The current network is not very good, please check the mobile network";
                break;
            case 8193:
                temp = "Http timeout";
                break;
            case 8194:
                temp = "Parse http failed";
                break;
            case 8195:
                temp = "Http error";
                break;
            case 8196:
                temp = "Http server error";
                break;

            // Codes 8448 to 8451 fall through to one message, the same text errorCodeToMsgOld
            // returns for 4106, so four distinct control failures look alike to the user.
            case 8448:
            case 8449:
            case 8450:
            case 8451:
                temp = "Control failed, please try again";
                break;
            case 8452:
                temp = "Send socket disconnect";
                break;
            case 8453:
                temp = "Parse device protocol error";
                break;
            case 8454:
                temp = "Device protocol illegal";
                break;

            // Codes 8704 to 8713 describe firmware upgrade steps: download, checksum, TFTP
            // timeout, file name, partition, image header and restart.
            case 8704:
                temp = "Unknown message";
                break;
            case 8705:
                temp = "Upgrade file lost";
                break;
            case 8706:
                temp = "Download error";
                break;
            case 8707:
                temp = "File checksum error";
                break;
            case 8708:
                temp = "TFTP server timeout";
                break;
            case 8709:
                temp = "File name is wrong";
                break;
            case 8710:
                temp = "Protocol doesn\u2019t support";
                break;
            case 8711:
                temp = "Partition invalid";
                break;
            case 8712:
                temp = "Image hdr error";
                break;
            case 8713:
                temp = "Device restart failed";
                break;

            // 12289 and 12290 reject a configuration request, and 12544 reports that Wi-Fi could
            // not be enabled.
            case 12289:
                temp = "Configure type invalid";
                break;
            case 12290:
                temp = "Configuring is running";
                break;
            case 12544:
                temp = "Enable WiFi failed";
                break;

            // Codes 12800 to 12804 are the first router connection attempt; 14848 to 14852 further
            // down mirror them for the reconnect attempt, code for code.
            case 12800:
                temp = "Connect router failed";
                break;
            // 14849 is the reconnect counterpart of 12801, so the first attempt and the reconnect
            // report this case with the same text.
            case 12801:
            case 14849:
                // keeps the router encryption message set above
                break;
            case 12802:
                temp = "Router password is wrong";
                break;
            case 12803:
                temp = "Router WiFi is not enabled";
                break;
            case 12804:
                temp = "Connect router timeout";
                break;

            // Codes 13056 to 13059 cover the AP connection, 13312 finding the device in AP and
            // 13568 connecting to the device.
            case 13056:
                temp = "Connect AP failed";
                break;
            case 13057:
                temp = "AP WiFi is not enabled";
                break;
            case 13058:
                temp = "Connect AP timeout";
                break;
            case 13059:
                temp = "AP password is wrong";
                break;

            case 13312:
                temp = "Find device in AP timeout";
                break;
            case 13568:
                temp = "Connect device failed";
                break;

            // Four five-code blocks follow, one per step: write id, get A0, switch STA and write
            // wifi cfg. Each block runs from a request failure through thread interrupt, timeout
            // and parse failure to a socket disconnect or interrupt. The step name prefixes the
            // message, except for the last code of some blocks.
            case 13824:
                temp = "Write id:Data transmission request failed";
                break;
            case 13825:
                temp = "Write id:Data transmission thread interrupt";
                break;
            case 13826:
                temp = "Write id:Data transmission request timeout";
                break;
            case 13827:
                temp = "Write id:arse data transmission failed";
                break;
            case 13828:
                temp = "Write id:Send socket disconnect";
                break;

            case 14080:
                temp = "Get A0:Data transmission failed";
                break;
            case 14081:
                temp = "Get A0:Data transmission thread interrupt";
                break;
            case 14082:
                temp = "Get A0:Data transmission timeout";
                break;
            case 14083:
                temp = "Get A0:Parse data transmission failed";
                break;
            case 14084:
                temp = "Socket transmission disconnect";
                break;

            case 14336:
                temp = "Switch STA:Data transmission request failed";
                break;
            case 14337:
                temp = "Switch STA:Data transmission thread interrupt";
                break;
            case 14338:
                temp = "Switch STA:Data transmission request timeout";
                break;
            case 14339:
                temp = "Switch STA:Parse data transmission failed";
                break;
            case 14340:
                temp = "Send socket interrupt";
                break;

            case 14592:
                temp = "Write wifi cfg:Data transmission request failed";
                break;
            case 14593:
                temp = "Write wifi cfg:Data transmission thread interrupt";
                break;
            case 14594:
                temp = "Write wifi cfg:Data transmission request timeout";
                break;
            case 14595:
                temp = "Write wifi cfg:Parse data transmission failed";
                break;
            case 14596:
                temp = "Write wifi cfg:Send socket disconnect";
                break;

            case 14848:
                temp = "Reconnect router failed";
                break;
            case 14850:
                temp = "Reconnect, Router password is wrong";
                break;
            case 14851:
                temp = "Connection router WiFi is not enabled";
                break;
            case 14852:
                temp = "Reconnect router timeout";
                break;

            // 15104 to 15361 close the configuration codes; 218113, far above every other block,
            // reports a device connection exception.
            case 15104:
                temp = "Find device in router timeout";
                break;
            case 15360:
                temp = "Maltiest configure failed";
                break;
            case 15361:
                temp = "Multi configure WiFi invalid";
                break;
            case 218113:
                temp = "Connect device exception";
                break;
            // Anything not listed above is handed to the older table, so 1003 yields "Internet is
            // not available" and an unknown value such as 42 yields "42:Operation failed, please
            // try again"; the result is never null.
            default:
                temp = errorCodeToMsgOld(errorcode);
                break;
        }
        return temp;
    }
}
