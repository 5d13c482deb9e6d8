/*
 * Holds the relative endpoint paths for the user and appliance calls. Each path constant picks one
 * of two strings from Flags.SECONDARY_FLAG. Interface fields are implicitly static and final, so
 * the flag is read once, when a nested interface is first initialized. Later changes to the flag
 * leave the chosen paths unchanged.
 */
package com.branoro.iot.sdk;

public interface ApiPaths {

    boolean enabled = true;

    interface UrlGroupBase {
    }

    interface UserApiPaths {

        /**
         * Most alternates append "/new" to the base path, so the two sets of endpoints differ only
         * in that last segment.
         */
        String mobileRegisterPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "user/mobile/register/new" : "user/mobile/register";
        String emailRegisterPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "user/email/register/new" : "user/email/register";
        String loginPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "user/login/new" : "user/login";
        String thirdLoginPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "user/third/login/new" : "user/third/login";
        String passwordModifyPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "user/password/modify/new" : "user/password/modify";
        String openThirdLoginPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "open/user/third/login/new" : "open/user/third/login";
        String openThirdBindPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "open/user/third/bind/new" : "open/user/third/bind";
    }

    interface ApplianceApiPaths {
        String applianceListPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "appliance/list/get/new" : "appliance/list/get";
        String homeApplianceListPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "appliance/home/list/get/new" : "appliance/home/list/get";
        String transparentSendPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "appliance/transparent/send/new" : "appliance/transparent/send";
        String bindInfoPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "appliance/info/bind/get/new" : "appliance/info/bind/get";
        String userListPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "appliance/user/list/get/new" : "appliance/user/list/get";
        String userBindPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "appliance/user/bind/new" : "appliance/user/bind";
        String snApExistsPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "appliance/sn/apExists/new" : "appliance/sn/apExists";
        String dataTransmitPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "app2base/data/transmit/new" : "app2base/data/transmit";
        /**
         * Unlike the other constants, the alternate here replaces the last segment with
         * "luaGetCbc" instead of appending "/new".
         */
        String luaGetPath = Flags.SECONDARY_FLAG.booleanValue() ?
                "appliance/protocol/lua/luaGetCbc" : "appliance/protocol/lua/luaGet";
    }

}
