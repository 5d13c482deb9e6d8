/*
 * Builds timestamped report objects: error, device-config, failure and app-usage reports. The app
 * report gathers the SDK app id, package name, version and label, SDK version fields and device
 * model. Every error-style report is filled through buildReport, so error, device and failure
 * reports differ only by their type code and extra params.
 */
package com.branoro.iot.sdk;

import android.content.pm.PackageManager;
import android.os.Build;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReportFactory {

    public static final ReportFactory INSTANCE = new ReportFactory();
    /**
     * Formats the current local time as 14 digits, year to second, in the default locale, and is
     * shared by every builder method.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    public static ReportFactory getInstance() {
        return INSTANCE;
    }

    public ErrorReport buildErrorReport(MSmartErrorMessage errorMessage) {
        ErrorReport errorReport = new ErrorReport();
        // Uses type 1, the same value as buildReport(1, errorMessage), so the result equals that
        // call.
        errorReport.setReportType(1);
        errorReport.setTimestamp(TIMESTAMP_FORMAT.format(new Date()));
        // Error and sub-error codes are turned into strings by concatenating an empty string.
        errorReport.setErrCode(errorMessage.getErrorCode() + "");
        errorReport.setErrSubCode(errorMessage.getSubErrorCode() + "");
        errorReport.setErrMsg(errorMessage.getErrorMessage());
        return errorReport;
    }

    public AppInfoParams buildAppReport(String userAccount, long totalUseTime) {
        AppInfoParams appInfoParams = new AppInfoParams();
        appInfoParams.setReportType(1);
        appInfoParams.setTimestamp(TIMESTAMP_FORMAT.format(new Date()));
        SdkConfig sdkConfig = SdkConfig.getInstance();
        appInfoParams.setAppId(sdkConfig.getAppId());
        appInfoParams.setAppPackage(sdkConfig.getContext().getPackageName());
        // If the package lookup fails, the stack trace is printed and version and name stay unset,
        // while the rest of the report is still filled.
        try {
            PackageManager packageManager = sdkConfig.getContext().getPackageManager();
            appInfoParams.setAppVersion(packageManager.getPackageInfo(sdkConfig.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
            appInfoParams.setAppName((String) packageManager.getApplicationLabel(sdkConfig.getContext().getApplicationInfo()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appInfoParams.setSdkType(1);
        appInfoParams.setSdkVersion(343);
        // Joins five parts with underscores; SdkFlavor.FAMILY picks "Family" or "User" as the
        // third part.
        appInfoParams.setSdkVersionName(String.format("%s_%s_%s_%s_%s", "SLK", "overseas",
                SdkFlavor.FAMILY ? "Family" : "User", "release", "202209201718"));
        appInfoParams.setUserAccount(userAccount);
        appInfoParams.setCoastTime(totalUseTime);
        appInfoParams.setTerminalType("mobile");
        appInfoParams.setTerminalBrand(Build.MODEL);
        // The OS type is the constant 2, and the version is the numeric API level.
        appInfoParams.setOsType(2);
        appInfoParams.setOsVersion(Build.VERSION.SDK_INT);
        return appInfoParams;
    }

    public DefaultConfigParams buildConfigReport(int type, String deviceName, long configTime) {
        DefaultConfigParams configInfoParams = new DefaultConfigParams();
        // Config reports use type 2 and carry type, device name and elapsed time as string params.
        configInfoParams.setReportType(2);
        configInfoParams.setTimestamp(TIMESTAMP_FORMAT.format(new Date()));
        configInfoParams.putParam("configType", type + "");
        // Concatenating with an empty string turns a null name into the text "null".
        configInfoParams.putParam("deviceType", deviceName + "");
        configInfoParams.putParam("coastTime", configTime + "");
        return configInfoParams;
    }

    public ErrorReport buildDeviceReport(int type, String deviceName, MSmartErrorMessage errorMessage) {
        // A device failure report is an error report of type 2 with the same configType and
        // deviceType params as a config report.
        ErrorReport errorReport = buildReport(2, errorMessage);
        errorReport.putParam("configType", type + "");
        errorReport.putParam("deviceType", deviceName + "");
        return errorReport;
    }

    public ErrorReport buildFailureReport(MSmartErrorMessage errorMessage) {
        // General failure reports use type 4.
        return buildReport(4, errorMessage);
    }

    public ErrorReport buildReport(int reportType, MSmartErrorMessage errorMessage) {
        ErrorReport errorReport = new ErrorReport();
        errorReport.setReportType(reportType);
        errorReport.setTimestamp(TIMESTAMP_FORMAT.format(new Date()));
        errorReport.setErrCode(errorMessage.getErrorCode() + "");
        errorReport.setErrSubCode(errorMessage.getSubErrorCode() + "");
        errorReport.setErrMsg(errorMessage.getErrorMessage());
        return errorReport;
    }
}
