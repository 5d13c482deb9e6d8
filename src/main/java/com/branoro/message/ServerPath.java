/*
 * Constants for the cloud service: three bare host names, endpoint paths that begin with "/" and
 * are relative to a host, and complete https URLs whose names end in _SIT or _UAT. Constants are
 * grouped by feature, such as region, appointment, sleep curve, check, energy, OTA, privacy,
 * schedule, messages, scenarios and device data, and some pairs share one value, so either name
 * reaches the same endpoint. The interface holds no logic; a relative path needs a host in front
 * of it to form a full address.
 */
package com.branoro.message;

/**
 * 网络地址
 */
public interface ServerPath {
    /**
     * Host names carry no scheme and no trailing slash, while every relative path starts with "/".
     */
    public static final String SERVICE_HOST_US = "us.appliance-cloud.example";
    public static final String SERVICE_HOST_EU = "eu.appliance-cloud.example";
    public static final String SERVICE_HOST_EU_SIT = "eu-dev.appliance-cloud.example";

    /**
     * 升级
     */
    public static final String GET_LASTED_VERSION = "/overseaVersion/getLastedVersion";


    public static final String URL_GET_REGION_LIST = "/region/oversea/app/region/list";

    public static final String URL_SETUP_USER_REGION = "/deviceinfo/oversea/app/region/set";
    public static final String URL_GET_USER_REGION = "/deviceinfo/oversea/app/region/get";
    /**
     * These already include scheme and host, so no host is joined to them; each _SIT and _UAT pair
     * differs only in host and repeats a region path declared above.
     */
    public static final String URL_GET_REGION_LIST_WITHOUT_SDK_SIT = "https://sit.appliance-cloud.example/region/oversea/app/region/list";
    public static final String URL_GET_REGION_LIST_WITHOUT_SDK_UAT = "https://uat.appliance-cloud.example/region/oversea/app/region/list";
    public static final String URL_SETUP_USER_REGION_WITHOUT_SDK_SIT = "https://sit.appliance-cloud.example/deviceinfo/oversea/app/region/set";
    public static final String URL_SETUP_USER_REGION_WITHOUT_SDK_UAT = "https://uat.appliance-cloud.example/deviceinfo/oversea/app/region/set";
    /**
     * The region remove endpoint appears only as these two complete URLs; no relative path for it
     * is declared.
     */
    public static final String URL_REMOVE_REGION_WITHOUT_SDK_UAT = "https://uat.appliance-cloud.example/deviceinfo/oversea/app/region/remove";
    public static final String URL_REMOVE_REGION_WITHOUT_SDK_SIT = "https://sit.appliance-cloud.example/deviceinfo/oversea/app/region/remove";

    //Alexa
    public static final String ALEXA_DEVICE_NAME_LIST = "/alexa/deviceNameList";

    //预约
    public static final String APPOINT_START = "/applianceappoint/startApplianceAppoint";
    public static final String APPOINT_CLOSE = "/applianceappoint/closeApplianceAppoint";
    public static final String APPOINT_LIST = "/applianceappoint/getApplianceAppointList";
    public static final String APPOINT_UPDATE = "/applianceappoint/updateApplianceAppoint";
    public static final String APPOINT_ADD = "/applianceappoint/addApplianceAppoint";

    //睡眠曲线
    public static final String SLEEP_UPDATE = "/sleepcurve/updateSleepCurve";
    /**
     * Sleep curve paths are split: update and status here, start and close further down, all under
     * /sleepcurve.
     */
    public static final String SLEEP_GET = "/sleepcurve/getSleepCurveStatus";

    //用户关于界面
    public static final String QUERY_DEVICE_DIS_PAGE = "/appliance/aboutDeviceDescription";

    /**
     * 体检
     */
    public static final String CHECK_DEVICE = "/acCheck/startACCheck";
    public static final String CHECK_DETAILS = "/acCheck/acCheckDetails";

    /**
     * 耗能查询
     */
    public static final String ENERGY_QUERY = "/electricity/queryElec";
    /**
     * Limit start, stop, query and ratio query share /electricityLimit, while the plain
     * consumption query uses /electricity.
     */
    public static final String ENERGY_OPEN = "/electricityLimit/startLimit";
    public static final String ENERGY_CLOSE = "/electricityLimit/stopLimit";
    public static final String ENERGY_LIMIT_QUERY = "/electricityLimit/queryLimit";
    public static final String ENERGY_LIMIT_QUERY_RANGE = "/electricityLimit/queryRatio";

    /**
     * OTAUPDATE
     */
    public static final String QUERY_OTA_VERSION = "/ota/version";
    public static final String QUERY_OTA_STATUS = "/ota/queryOtaStaus";
    public static final String START_OTA = "/ota/upgradeWifi";
    public static final String CANCEL_OTA = "/ota/abandonUpgradeWifi";
    public static final String SET_AUTO_OTA = "/ota/setAutoUpgradeWifi";

    //产品发现
    public static final String GET_DISCOVER_URL = "/product/getMainPage";

    /**
     * QUERY_PRIVACY_STATUS and QUERY_PRIVACY_AGREE hold the same path, as do UPDATE_PRIVACY_STATUS
     * and UPDATE_PRIVACY_AGREE; changing one value without its twin makes the pair point at
     * different endpoints.
     */
    public static final String QUERY_PRIVACY_STATUS = "/privacy/queryAgree";
    public static final String QUERY_PRIVACY_AGREE = "/privacy/queryAgree";
    public static final String UPDATE_PRIVACY_STATUS = "/privacy/insertAgree";
    public static final String UPDATE_PRIVACY_AGREE = "/privacy/insertAgree";

    //关于界面异常页面：FAQ&Model Description
    public static final String QUERY_FAQ_PAGE = "/faq/getPage";

    //睡眠曲线
    public static final String CURVE_START = "/sleepcurve/startSleepCurve";
    /**
     * Together with SLEEP_UPDATE and SLEEP_GET these make up the four /sleepcurve paths.
     */
    public static final String CURVE_STOP = "/sleepcurve/closeSleepCurve";

    /**
     * User preference get and set differ only in the last path segment.
     */
    public static final String URL_GET_SETTINGS_USERPREFERENCES = "/settings/userPreferences/get";
    public static final String URL_SET_SETTINGS_USERPREFERENCES = "/settings/userPreferences/set";
    public static final String URL_REBATE_CHECK = "/rebate/oversea/app/rebate/check";

        public static final String URL_FEEDBACK = "/feedback/oversea/app/feedback/add";
        /**
         * Log upload and image upload exist here only as complete _SIT and _UAT URLs, with no
         * host-relative path.
         */
        public static final String URL_LOG_ANALYZE_WITHOUT_SDK_SIT = "https://sit.appliance-cloud.example/log/analize/add";
        public static final String URL_LOG_ANALYZE_WITHOUT_SDK_UAT = "https://uat.appliance-cloud.example/log/analize/add";
        public static final String URL_UPLOAD_IMAGE_SIT = "https://sit.appliance-cloud.example/upload/image";
        public static final String URL_UPLOAD_IMAGE_UAT = "https://uat.appliance-cloud.example/upload/image";
        public static final String URL_GET_SCHEDULE_LIST = "/schedule/getList";

        /**
         * Schedule operations share the /schedule prefix with URL_GET_SCHEDULE_LIST; close and
         * open are separate endpoints rather than one toggle.
         */
        public static final String URL_SCHEDULE_CLOSE = "/schedule/close";
        public static final String URL_SCHEDULE_UPDATE = "/schedule/update";
        public static final String URL_SCHEDULE_ADD = "/schedule/add";
        public static final String URL_SCHEDULE_REMOVE = "/schedule/remove";
        public static final String URL_SCHEDULE_OPEN = "/schedule/open";

        /**
         * Complete-URL forms ending in the same /privacy/queryAgree path as QUERY_PRIVACY_AGREE.
         */
        public static final String URL_PRIVACY_QUERYAGREE_SIT = "https://sit.appliance-cloud.example/privacy/queryAgree";
        public static final String URL_PRIVACY_QUERYAGREE_UAT = "https://uat.appliance-cloud.example/privacy/queryAgree";
        public static final String URL_SETUP_MESSAGE_SETTING = "/message/setting";
        public static final String URL_SETUP_MESSAGE_READ = "/message/read";
        public static final String URL_FETCH_MESSAGE_LIST = "/message/list";
        /**
         * Scenario list, delete, update, create and action all sit under
         * /scenario/oversea/app/scenario.
         */
        public static final String URL_GET_LIST = "/scenario/oversea/app/scenario/list";
        public static final String URL_DELECT_SCENE = "/scenario/oversea/app/scenario/del";
        public static final String URL_EDIT_SCENE = "/scenario/oversea/app/scenario/update";
        public static final String URL_CREATE_SCENE = "/scenario/oversea/app/scenario/create";
        public static final String URL_START_SCENE = "/scenario/oversea/app/scenario/action";

        /**
         * Device data paths: function set report, dm water level, dm parameter set and get, and
         * expressRun update, remove and get.
         */
        public static final String URL_REPORT_B5 = "/deviceinfo/functions/set";
        public static final String URL_GET_DM_WATER_LEVEL = "/appliance/computeDmWaterLevel";
        public static final String URL_SET_DM_DATA = "/appliance/setDmParameter";
        public static final String URL_GET_DM_DATA = "/appliance/getDmParameter";
        public static final String URL_UPDATE_EXPRESS = "/expressRun/update";
        public static final String URL_DEL_EXPRESS = "/expressRun/remove";
        public static final String URL_GET_EXPRESS = "/expressRun/get";

        //spec 配置信息
        public static final String URL_GET_LBS_DEVICE_CONFIG = "/lbs/getDeviceConfig";
        //spec配置信息上传
        public static final String URL_SET_LBS_DEVICE_CONFIG = "/lbs/setDeviceConfig";
        //spec数据控制
        public static final String URL_LBS_EXECUTE = "/lbs/execute";

}
