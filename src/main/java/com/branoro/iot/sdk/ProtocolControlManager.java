/*
 * Keeps Lua protocol scripts in an app-private directory and runs them through LuaScriptRunner,
 * either to encode query and control requests into data strings or to decode raw device bytes into
 * a status map. init copies bundled asset scripts into that directory when the asset version is
 * newer than the local one, then empties the in-memory cache. Each public protocol method
 * normalises the device type and subtype, asks findLuaFile for a script, builds a JSON request and
 * returns a map with code, message and, on success, the encoded data or decoded status.
 * findLuaFile looks in the cache, then local files, then assets, then asks the server for a
 * version check that may download and MD5-verify a newer file. init must run first, because
 * getLuaDir and the asset readers take their Context from contextRef.
 */
package com.branoro.iot.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.DevProtocolLuaGetResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolControlManager implements EventMarker {

    private static final String TAG = "ProtocolControlManager";

    public static ProtocolControlManager instance;

    /**
     * Returns the shared manager, creating it on first use; the constructor reads the app key from
     * SdkConfig, so SdkConfig must already hold it by then.
     */
    public static ProtocolControlManager getInstance() {
        if (instance == null) {
            synchronized (ProtocolControlManager.class) {
                if (instance == null) {
                    instance = new ProtocolControlManager();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the application context set by init; getLuaDir, copyAssetToLocal and
     * loadAssetProtocols dereference it, so calling them before init throws a
     * NullPointerException.
     */
    public SoftReference<Context> contextRef;
    // protocol cache
    public final Map<String, LuaFileInfo> protocolCache = new HashMap<>();
    /**
     * Asset subfolder scanned for bundled scripts; an empty value means the asset root, and
     * loadAssetProtocols turns null into an empty string.
     */
    public String assetDir = "lua";
    /**
     * Absolute local script directory, filled lazily by getLuaDir as the app files directory plus
     * "lua".
     */
    public String luaDir;

    /**
     * Runs a script file against a JSON string; the protocol methods pass it the full script path
     * for convertJsonToData or convertDataToJson.
     */
    public final LuaScriptRunner luaEngine;

    /**
     * Parsed form of a script file name; cacheKey is the uppercased name cut at its last
     * underscore, and the file lists and lookups are keyed on it.
     */
    public class LuaFileInfo {
        public int version;
        public String fileName;
        public String cacheKey;
        public boolean sn8Specific;
    }

    /**
     * Out-parameter for findLuaFile: it stays code 0 with a null message unless no script is
     * found, in which case it becomes -3.
     */
    public class ErrorInfo {
        public int code = 0;
        public String message = null;
    }

    public ProtocolControlManager() {
        luaEngine = new LuaScriptRunner(SdkConfig.getInstance().getAppKey());
    }

    /**
     * 初始化协议包管理器
     */
    public synchronized void init(Context context) {
        SdkLogger.logDebug(TAG, "Init protocol control manager");

        // Only the application context is kept, behind a soft reference, so an activity passed in
        // is not held.
        contextRef = new SoftReference<>(context.getApplicationContext());
        // 从assets读取lua文件列表
        final Map<String, LuaFileInfo> assetLuaList = loadAssetProtocols();
        // With no bundled scripts nothing is copied and the cache is left as it was.
        if (assetLuaList == null || assetLuaList.size() <= 0) return;

        // 从本地读取协议列表
        Map<String, LuaFileInfo> localLuaList = loadLocalProtocols();

        // Both maps are keyed by cacheKey, so an asset and a local file whose names differ only in
        // the version suffix are compared here.
        for (String key : assetLuaList.keySet()) {
            LuaFileInfo localLua;

            LuaFileInfo assetLua = assetLuaList.get(key);
            localLua = localLuaList.get(key);
            // Example: local T_A_AC_3.lua and asset T_A_AC_5.lua share key T_A_AC; 3 is lower than
            // 5, so the asset is copied, while an equal or higher local version is kept.
            if (localLua != null && localLua.version >= assetLua.version) {
                continue;
            }
            try {
                // The older local file is removed first because the new copy has a different name;
                // a failed delete is only logged and the copy still goes ahead.
                if (localLua != null) {
                    String localLuaPath = getLuaDir() + File.separator + localLua.fileName;
                    File localLuaFile = new File(localLuaPath);
                    boolean delete = localLuaFile.delete();
                    if (!delete) {
                        SdkLogger.logWarn(TAG, "Delete exist lua file failed!");
                    }
                }
            } catch (Exception e) {
                SdkLogger.logError(TAG, e.toString());
            }

            // Asset paths are relative to the asset root, so the folder is prefixed only when
            // assetDir is set.
            String assetFile = TextUtils.isEmpty(assetDir) ? assetLua.fileName : (assetDir + File.separator + assetLua.fileName);
            String localFile = getLuaDir() + File.separator + assetLua.fileName;
            SdkLogger.logInfo(TAG, "Copy assets file " + assetLua.fileName + " to local " + localFile);
            // 拷贝lua文件到本地
            copyAssetToLocal(assetFile, localFile);
        }
        // 清除缓存
        protocolCache.clear();
    }

    /**
     * Scans the local script directory and keeps, for each cacheKey, the entry with the highest
     * version, skipping names that parseLuaFileName rejects. Any exception is logged and the
     * entries gathered so far are returned, so the map is never null.
     */
    public final Map<String, LuaFileInfo> loadLocalProtocols() {
        Map<String, LuaFileInfo> localLuaList = new HashMap<>();

        // 从本地读取lua文件列表
        try {
            // getLuaDir also creates the folder, so a fresh install gives an empty listing rather
            // than a failure.
            String localLuaPath = getLuaDir();
            File localDir = new File(localLuaPath);
            FilenameFilter fileNameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Matching ignores case: a name must end in .lua and start with T or CBCT.
                    String luaFileName = name.toUpperCase();
                    return (luaFileName.endsWith(".LUA") && (luaFileName.startsWith("T") || luaFileName.startsWith("CBCT")));
                }
            };
            String[] luaFileName = localDir.list(fileNameFilter);
            // A null or empty listing leaves the map empty.
            if (luaFileName != null && luaFileName.length > 0) {
                for (String fileName : luaFileName) {
                    LuaFileInfo luaFile = parseLuaFileName(fileName);
                    if (luaFile == null) continue;

                    LuaFileInfo tempLua = localLuaList.get(luaFile.cacheKey);
                    // Example: T_A_AC_2.lua and T_A_AC_5.lua both map to T_A_AC, and only the
                    // version 5 entry stays, whatever order the listing returns them in.
                    if (tempLua == null || tempLua.version < luaFile.version) {
                        localLuaList.put(luaFile.cacheKey, luaFile);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
        return localLuaList;
    }

    /**
     * Builds the path once from the context's files directory, then on every call recreates the
     * folder if it is missing, so callers can write into it straight away.
     */
    public String getLuaDir() {
        if (luaDir == null || luaDir.length() == 0) {
            String dir = contextRef.get().getFilesDir() + File.separator + "lua";
            luaDir = dir;
        }
        File file = new File(luaDir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (mkdirs) {
                SdkLogger.logInfo("Local lua folder not exists,create it!");
            }
        }
        return luaDir;
    }

    /**
     * 获取查询设备状态协议
     *
     * @param appCode       请求类型
     * @param deviceType    设备类型
     * @param deviceSubType 设备subtype
     * @param deviceSn      设备id
     */
    public Map<String, Object> getQueryProtocol(String appCode, String deviceType, String deviceSubType, String deviceSn, Map<String, Object> attributes) {
        SdkLogger.logDebug(TAG, "Get query device status protocol");

        // A missing appCode or deviceType throws before the try, so it reaches the caller instead
        // of turning into a null return.
        if (TextUtils.isEmpty(appCode) || TextUtils.isEmpty(deviceType)) {
            throw new IllegalArgumentException();
        }
        // An empty subtype is sent to the lookup and the script as "0".
        if (TextUtils.isEmpty(deviceSubType)) {
            deviceSubType = "0";
        }
        try {
            // Every "0x" is stripped, e.g. "0xAC" becomes "AC"; checkRemoteLuaFile adds the prefix
            // back for the server request.
            deviceType = deviceType.replace("0x", "");

            // -2 is the code reported if encoding throws; a lookup failure uses the -3 from
            // findLuaFile, and an empty encoder result uses -1.
            int errorCode = -2;
            String errorMessage = "";
            Map<String, Object> result = new HashMap<>();
            ErrorInfo error = new ErrorInfo();
            // Anything findLuaFile throws, such as the substring on a serial shorter than 17
            // characters, falls to the outer catch and the method returns null.
            LuaFileInfo luaFile = findLuaFile(appCode, deviceType, deviceSubType, deviceSn, error);
            if (luaFile == null) {
                errorCode = error.code;
                errorMessage = error.message;

                SdkLogger.logError(TAG, "Get query device status protocol failed: lua file not found!");

                result.put("code", errorCode);
                result.put("message", errorMessage);
                result.put("deviceType", deviceType);
                result.put("deviceSubType", deviceSubType);
            } else {
                SdkLogger.logInfo(TAG, "Found lua file: " + luaFile.fileName);
                try {
                    JSONObject devInfoObj = new JSONObject();
                    devInfoObj.put("deviceType", deviceType);
                    devInfoObj.put("deviceSubType", deviceSubType);

                    // A null attributes map becomes an empty query object, giving
                    // {"deviceinfo":{...},"query":{}}.
                    JSONObject queryObj = mapToJson(attributes);
                    JSONObject rootObj = new JSONObject();
                    rootObj.put("deviceinfo", devInfoObj);
                    rootObj.put("query", queryObj);

                    String queryJson = rootObj.toString();
                    SdkLogger.logInfo(queryJson);

                    String luaFilePath = getLuaDir() + File.separator + luaFile.fileName;
                    // The script receives its full path plus the request JSON and returns the
                    // encoded data as a string, which is passed on unchanged under "data".
                    String bytesStr = luaEngine.convertJsonToData(luaFilePath, queryJson);
                    if (bytesStr == null || bytesStr.length() <= 0) {
                        errorMessage = "Encode result is empty!";
                        SdkLogger.logError("Encode json to bytes failed,result is empty!");

                        result.put("code", -1);
                        result.put("message", errorMessage);
                    } else {
                        errorCode = 0;
                        errorMessage = "Success";

                        result.put("code", errorCode);
                        result.put("message", errorMessage);
                        result.put("deviceType", deviceType);
                        result.put("deviceSubType", deviceSubType);
                        result.put("data", bytesStr);
                        SdkLogger.logError("Encode json to bytes success!");
                    }
                } catch (Exception e) {
                    // On an exception the result carries code -2 and the exception message, but no
                    // device type, subtype or data.
                    errorMessage = e.getMessage();

                    SdkLogger.logError("Encode json to bytes failed: " + e.toString());
                    result.put("code", errorCode);
                    result.put("message", errorMessage);
                }
            }
            // On this path the map is never null; callers branch on "code", where 0 means "data"
            // is present.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取控制设备状态协议
     *
     * @param appCode       请求类型
     * @param deviceType    设备类型
     * @param deviceSubType 设备subtype
     * @param deviceSn      设备id
     */
    public Map<String, Object> getControlProtocol(String appCode, String deviceType, String deviceSubType, String deviceSn, Map<String, Object> attributes, Map<String, Object> control) {
        SdkLogger.logDebug(TAG, "Get control device status protocol");

        // Unlike the query path, a null or empty control map is rejected with
        // IllegalArgumentException; attributes may be null.
        if (TextUtils.isEmpty(appCode) || TextUtils.isEmpty(deviceType) || control == null || control.size() == 0) {
            throw new IllegalArgumentException();
        }
        if (TextUtils.isEmpty(deviceSubType)) {
            deviceSubType = "0";
        }
        try {
            deviceType = deviceType.replace("0x", "");

            int errorCode = -2;
            String errorMessage = "";
            Map<String, Object> result = new HashMap<>();
            ErrorInfo error = new ErrorInfo();
            LuaFileInfo luaFile = findLuaFile(appCode, deviceType, deviceSubType, deviceSn, error);
            if (luaFile == null) {
                errorCode = error.code;
                errorMessage = error.message;

                SdkLogger.logError(TAG, "Get control device status protocol failed: lua file not found!");

                result.put("code", errorCode);
                result.put("message", errorMessage);
                result.put("deviceType", deviceType);
                result.put("deviceSubType", deviceSubType);
            } else {
                SdkLogger.logInfo(TAG, "Found lua file: " + luaFile.fileName);
                try {
                    JSONObject devInfoObj = new JSONObject();
                    devInfoObj.put("deviceType", deviceType);
                    devInfoObj.put("deviceSubType", deviceSubType);

                    // Request shape:
                    // {"deviceinfo":{deviceType,deviceSubType},"control":{...},"status":{...}},
                    // with status built from attributes.
                    JSONObject controlObj = mapToJson(control);
                    JSONObject statusObj = mapToJson(attributes);
                    JSONObject rootObj = new JSONObject();
                    rootObj.put("deviceinfo", devInfoObj);
                    rootObj.put("control", controlObj);
                    rootObj.put("status", statusObj);

                    String queryJson = rootObj.toString();
                    SdkLogger.logInfo(TAG, queryJson);

                    String luaFilePath = getLuaDir() + File.separator + luaFile.fileName;
                    String bytesStr = luaEngine.convertJsonToData(luaFilePath, queryJson);
                    // An empty result is reported here as -2, not the -1 used by getQueryProtocol,
                    // and success uses the message "OK".
                    if (bytesStr == null || bytesStr.isEmpty()) {
                        errorMessage = "Encode result is empty!";
                        SdkLogger.logError("Encode json to bytes failed,result is empty!");

                        result.put("code", -2);
                        result.put("message", errorMessage);
                    } else {
                        errorCode = 0;
                        errorMessage = "OK";

                        result.put("code", errorCode);
                        result.put("message", errorMessage);
                        result.put("deviceType", deviceType);
                        result.put("deviceSubType", deviceSubType);
                        result.put("data", bytesStr);
                        SdkLogger.logError("Encode json to bytes success!");
                    }
                } catch (Exception e) {
                    // Exceptions while building or encoding keep the initial -2 code and use the
                    // exception message.
                    SdkLogger.logError(TAG, "Get control device status protocol failed as exception: " + e.toString());

                    errorMessage = e.getMessage();
                    result.put("code", errorCode);
                    result.put("message", errorMessage);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析设备状态协议数据
     *
     * @param appCode       请求类型
     * @param deviceType    设备类型
     * @param deviceSubType 设备subtype
     * @param deviceSn      设备id
     * @param data          协议数据
     */
    public Map<String, Object> parseStatusProtocol(String appCode, String deviceType, String deviceSubType, String deviceSn, byte[] data) {
        SdkLogger.logDebug(TAG, "Parse device device status protocol");

        // Invalid input is logged and answered with null rather than an exception, unlike the two
        // encode methods.
        if (TextUtils.isEmpty(appCode) || TextUtils.isEmpty(deviceType) || data == null || data.length == 0) {
            SdkLogger.logInfo(TAG, "code: " + appCode + "  devType: " + deviceType + "  devSubType: " + deviceSubType + "  data: " + ByteUtils.bytesToHex(data));
            return null;
        }
        if (TextUtils.isEmpty(deviceSubType)) {
            deviceSubType = "0";
        }
        try {
            deviceType = deviceType.replace("0x", "");

            int errorCode = -2;
            String errorMessage = "";
            Map<String, Object> result = new HashMap<>();
            ErrorInfo error = new ErrorInfo();
            LuaFileInfo luaFile = findLuaFile(appCode, deviceType, deviceSubType, deviceSn, error);
            if (luaFile == null) {
                errorCode = error.code;
                errorMessage = error.message;

                result.put("code", errorCode);
                result.put("message", errorMessage);
                result.put("deviceType", deviceType);
                result.put("deviceSubType", deviceSubType);
            } else {
                SdkLogger.logInfo(TAG, "Found lua file: " + luaFile.fileName);
                try {
                    JSONObject devInfoObj = new JSONObject();
                    devInfoObj.put("deviceType", deviceType);
                    devInfoObj.put("deviceSubType", deviceSubType);

                    JSONObject msgObj = new JSONObject();
                    // The raw bytes reach the script as a hex string under msg.data.
                    String hexStr = ByteUtils.bytesToHex(data);
                    msgObj.put("data", hexStr);
                    JSONObject rootObj = new JSONObject();
                    rootObj.put("deviceinfo", devInfoObj);
                    rootObj.put("msg", msgObj);

                    String strJson = rootObj.toString();
                    SdkLogger.logInfo(TAG, strJson);

                    String luaFilePath = getLuaDir() + File.separator + luaFile.fileName;
                    String content = luaEngine.convertDataToJson(luaFilePath, strJson);
                    SdkLogger.logInfo(TAG, "Decode bytes: " + content);

                    //解析返回结果
                    JSONObject jsonObject = new JSONObject(content);
                    // The decoded JSON must hold a "status" object; otherwise JSONException moves
                    // control to the catch and the result gets code -2.
                    JSONObject statusObj = jsonObject.getJSONObject("status");
                    // jsonToMap copies only the top level, so nested objects or arrays stay as
                    // org.json values inside device_status.
                    Map<String, Object> deviceStatus = jsonToMap(statusObj);

                    // After a successful lookup error is untouched, so success is reported as code
                    // 0 with a null message.
                    errorCode = error.code;
                    errorMessage = error.message;
                    result.put("code", errorCode);
                    result.put("message", errorMessage);
                    result.put("device_status", deviceStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkLogger.logError(TAG, "Parse device status protocol failed as exception: " + e.toString());
                    errorMessage = e.getMessage();
                    result.put("code", errorCode);
                    result.put("message", errorMessage);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从lua目录下查找lua文件
     *
     * @param appCode       请求类型
     * @param deviceType    设备类型
     * @param deviceSubType 设备subtype
     * @param deviceSn      设备id
     */
    public final synchronized LuaFileInfo findLuaFile(String appCode, String deviceType, String deviceSubType, String deviceSn, ErrorInfo errorInfo) {
        // Takes characters 9 to 16 of the serial as the SN8 part, so deviceSn must be non-null and
        // at least 17 characters long.
        String deviceSN8 = deviceSn.substring(9, 17);
        // Four keys, from most to least specific: appCode A, type ac, SN8 12345678 and subtype 0
        // give T_A_AC_12345678_0, T_A_AC_12345678, T_A_AC_0 and T_A_AC, with CBCT in place of T
        // when Flags.SECONDARY_FLAG is set.
        String luaCacheKey = String.format(Flags.SECONDARY_FLAG ? "CBCT_%s_%s_%s_%s" : "T_%s_%s_%s_%s", appCode, deviceType.toUpperCase(), deviceSN8, deviceSubType);
        String luaSN8Key = String.format(Flags.SECONDARY_FLAG ? "CBCT_%s_%s_%s" : "T_%s_%s_%s", appCode, deviceType.toUpperCase(), deviceSN8);
        String luaSubtypeKey = String.format(Flags.SECONDARY_FLAG ? "CBCT_%s_%s_%s" : "T_%s_%s_%s", appCode, deviceType.toUpperCase(), deviceSubType);
        String luaCommonKey = String.format(Flags.SECONDARY_FLAG ? "CBCT_%s_%s" : "T_%s_%s", appCode, deviceType.toUpperCase());

        SdkLogger.logInfo("---> luaCacheKey: " + luaCacheKey);
        SdkLogger.logInfo("---> luaSN8Key: " + luaSN8Key);
        SdkLogger.logInfo("---> luaSubtypeKey: " + luaSubtypeKey);
        SdkLogger.logInfo("---> luaCommonKey: " + luaCommonKey);

        Map<String, LuaFileInfo> localLuaList;

        // The full four-part key is used only for the in-memory cache; a hit returns at once,
        // without touching disk or server.
        LuaFileInfo cacheLuaFile = protocolCache.get(luaCacheKey);
        if (cacheLuaFile == null) {
            // Local files are searched by the SN8 key first, then by subtype, then by the generic
            // key; these match cacheKey values from parseLuaFileName, which are file names without
            // the version suffix.
            localLuaList = loadLocalProtocols();
            LuaFileInfo localLuaFile = localLuaList.get(luaSN8Key);
            if (localLuaFile == null) {
                localLuaFile = localLuaList.get(luaSubtypeKey);
                if (localLuaFile == null) {
                    localLuaFile = localLuaList.get(luaCommonKey);
                }
            }
            // Assets are consulted only when no local file matches, and are searched in the same
            // order.
            if (localLuaFile == null) {
                // 从assets读取lua文件列表
                Map<String, LuaFileInfo> assetLuaList = loadAssetProtocols();

                LuaFileInfo assetLuaFile = assetLuaList.get(luaSN8Key);
                if (assetLuaFile == null) {
                    assetLuaFile = assetLuaList.get(luaSubtypeKey);
                    if (assetLuaFile == null) {
                        assetLuaFile = assetLuaList.get(luaCommonKey);
                    }
                }
                // The matched asset is copied in and the local list is rescanned, so localLuaFile
                // describes the file now on disk; if the copy failed it can stay null.
                if (assetLuaFile != null) {
                    // 拷贝lua文件到本地
                    String assetFile = assetLuaFile.fileName;
                    if (!TextUtils.isEmpty(assetDir)) {
                        assetFile = assetDir + File.separator + assetLuaFile.fileName;
                    }
                    String localFile = getLuaDir() + File.separator + assetLuaFile.fileName;
                    copyAssetToLocal(assetFile, localFile);

                    localLuaList = loadLocalProtocols();
                    localLuaFile = localLuaList.get(luaSN8Key);
                    if (localLuaFile == null) {
                        localLuaFile = localLuaList.get(luaSubtypeKey);
                        if (localLuaFile == null) {
                            localLuaFile = localLuaList.get(luaCommonKey);
                        }
                    }
                }
            }
            // The server check runs on every cache miss, even when a local file exists, and may
            // replace that file with a newer download.
            LuaFileInfo luaFile = checkRemoteLuaFile(appCode, deviceType, deviceSubType, deviceSn, localLuaFile);
            if (luaFile != null) {
                // 添加到缓存
                protocolCache.put(luaCacheKey, luaFile);
            } else {
                // Only a null result from the remote check counts as not found, reported to
                // callers as -3 through errorInfo; nothing is cached then, so the next call
                // repeats the whole search.
                if (errorInfo != null) {
                    errorInfo.code = -3;
                    errorInfo.message = "Lua file not found in local!";
                }
            }
            return luaFile;
        }
        return cacheLuaFile;
    }

    /**
     * 向服务器查询lua文件是否有新版本，有则下载并校验
     */
    public final LuaFileInfo checkRemoteLuaFile(String appCode, String deviceType, String deviceSubType, String deviceSn, LuaFileInfo localLuaFile) {
        // Starts from the local file and returns it unless a newer verified download replaces it;
        // a failed request, missing file info, failed download or MD5 mismatch all leave the local
        // entry, which may be null.
        LuaFileInfo luaFile = localLuaFile;
        // Version "0" is sent when there is no local file.
        String curVersion = luaFile != null ? Integer.toString(luaFile.version) : "0";
        LuaFileInfo remoteLuaFile;
        // The server request takes the type with its "0x" prefix restored, e.g. "AC" becomes
        // "0xAC".
        String deviceTypeWithPre = "0x" + deviceType;
        WanResult<DevProtocolLuaGetResult> luaGetResult = new ApplianceApi().getProtocolLua(appCode, deviceTypeWithPre, deviceSubType, deviceSn, curVersion).execute(null);
        if (luaGetResult.getResult().isSuccess()) {
            DevProtocolLuaGetResult fileInfo = (DevProtocolLuaGetResult) luaGetResult.getResult().getData();
            if (fileInfo != null) {
                // 根据返回的fileinfo判断是否有新版本
                remoteLuaFile = parseLuaFileName(fileInfo.fileName);
                // No local file always leads to a download; a local sn8Specific file with a remote
                // one that is not also leads to a download; the same flag on both downloads only
                // for a higher remote version; a local file that is not sn8Specific with a remote
                // one that is, or an unparsable remote name, never downloads.
                boolean update = (luaFile == null);
                if (!update && remoteLuaFile != null) {
                    if (luaFile.sn8Specific && !remoteLuaFile.sn8Specific) {
                        update = true;
                    }
                    if (luaFile.sn8Specific && remoteLuaFile.sn8Specific && luaFile.version < remoteLuaFile.version) {
                        update = true;
                    }
                    if (!luaFile.sn8Specific && !remoteLuaFile.sn8Specific && luaFile.version < remoteLuaFile.version) {
                        update = true;
                    }
                }
                if (update) {
                    // 下载到lua目录
                    File downFile = downloadFile(fileInfo.url, getLuaDir(), fileInfo.fileName);
                    if (downFile != null) {
                        // 校验文件md5
                        String localMD5 = ByteUtils.bytesToHex(CryptoUtils.md5Bytes(FileBytesReader.readBytes(downFile.getAbsolutePath())));
                        if (localMD5 == null || !localMD5.equals(fileInfo.md5)) {
                            if (downFile.exists()) {
                                downFile.delete();
                            }
                            SdkLogger.logDebug("The md5 is incorrect for file:" + downFile.getAbsolutePath());
                        } else {
                            SdkLogger.logDebug("The md5 is correct for file:" + downFile.getAbsolutePath());
                            // With no local file and an unparsable remote name, this assigns null
                            // even though the verified file stays on disk.
                            luaFile = remoteLuaFile;
                        }
                    }
                }
            }
        }
        return luaFile;
    }

    /**
     * 从互联网下载文件
     *
     * @param urlStr   远程地址
     * @param filePath 保存地址
     * @param fileName 保存文件名
     */
    public final File downloadFile(final String urlStr, final String filePath, final String fileName) {
        InputStream is = null;
        OutputStream os = null;
        File file = null;
        try {
            // Opens the URL with HttpURLConnection defaults and streams the body straight into the
            // target file; the result is that file, or null after any exception.
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            String fileNameTemp = fileName;
            // Without a file name the last segment of the URL path is used, e.g.
            // .../x/T_A_AC_2.lua gives T_A_AC_2.lua.
            if (fileNameTemp == null || fileNameTemp.length() == 0) {
                File srcFile = new File(url.getFile());
                fileNameTemp = srcFile.getName();
            }
            file = new File(filePath, fileNameTemp);
            // Names that resolve outside filePath, such as ../x.lua, are rejected before anything
            // is written.
            if (!isInsideDir(new File(filePath), file)) {
                throw new IOException("File path is outside target folder: " + fileNameTemp);
            }
            // An existing file with this name is overwritten by the stream below; createNewFile
            // only reports whether one had to be made.
            boolean newFileCreated = file.createNewFile();
            if (newFileCreated) {
                SdkLogger.logInfo("Create new file success: " + file.getAbsolutePath());
            }
            os = new FileOutputStream(file);
            byte[] arr = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read signals the end of the stream.
            while ((len = is.read(arr)) > 0) {
                os.write(arr, 0, len);
            }
            os.flush();
        } catch (Exception e) {
            SdkLogger.logError(TAG, "Download file to local failed: " + e.toString());
            // A partly written file is deleted only when the output stream was opened; an earlier
            // failure leaves nothing to remove.
            if (os != null && file != null) {
                file.delete();
            }
            file = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    SdkLogger.logError(TAG, ex.toString());
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    SdkLogger.logError(TAG, ex.toString());
                }
            }
        }
        return file;
    }

    /**
     * Compares canonical paths with a trailing separator on the base, so /data/lua/x matches
     * /data/lua while /data/lua2/x does not; .. segments and symbolic links are resolved first.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 拷贝assets下lua文件到本地磁盘
     *
     * @param assetFile assets下文件名
     */
    public final boolean copyAssetToLocal(final String assetFile, final String destFile) {
        // Returns true only after the whole asset has been written; any failure is logged and
        // gives false, and the callers in this class ignore the result.
        InputStream is = null;
        OutputStream os = null;
        try {
            AssetManager am = contextRef.get().getAssets();
            is = am.open(assetFile);
            File newFile = new File(destFile);
            boolean newFileCreated = newFile.createNewFile();
            if (newFileCreated) {
                SdkLogger.logInfo("Create new local lua file!");
            }
            // FileOutputStream truncates an existing destination, so an older copy with the same
            // name is replaced.
            os = new FileOutputStream(destFile);
            byte[] arr = new byte[1024];
            int len;
            while ((len = is.read(arr)) > 0) {
                os.write(arr, 0, len);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            SdkLogger.logError(TAG, "Copy assets file to local failed: " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    SdkLogger.logError(TAG, ex.toString());
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    SdkLogger.logError(TAG, ex.toString());
                }
            }
        }
        return false;
    }

    /**
     * 从assets下加载lua文件列表
     */
    public final Map<String, LuaFileInfo> loadAssetProtocols() {
        Map<String, LuaFileInfo> assetLuaList = new HashMap<>();
        try {
            // A null assetDir is normalised to the asset root, and that value is kept in the
            // field.
            assetDir = assetDir != null ? assetDir : "";
            AssetManager am = contextRef.get().getAssets();
            // AssetManager.list returns names relative to assetDir, so the copy paths add the
            // folder back.
            String[] luaFileName = am.list(assetDir);
            if (luaFileName != null && luaFileName.length > 0) {
                for (String fileName : luaFileName) {
                    String luaFileName1 = fileName.toUpperCase();
                    // Same name filter and the same highest-version-per-cacheKey rule as
                    // loadLocalProtocols, so init can compare both maps key by key.
                    if (!luaFileName1.endsWith(".LUA") || !(luaFileName1.startsWith("T") || luaFileName1.startsWith("CBCT"))) {
                        continue;
                    }

                    LuaFileInfo luaFile = parseLuaFileName(fileName);
                    if (luaFile == null) continue;

                    LuaFileInfo tempLua = assetLuaList.get(luaFile.cacheKey);
                    if (tempLua == null || tempLua.version < luaFile.version) {
                        assetLuaList.put(luaFile.cacheKey, luaFile);
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions, such as one from a missing
            // context, reach the caller.
            SdkLogger.logError(TAG, e.toString());
        }
        return assetLuaList;
    }

    /**
     * 解析lua文件命名规则
     *
     * @param luaFileName lua文件名
     */
    public final LuaFileInfo parseLuaFileName(String luaFileName) {
        // Drops the last four characters, the .lua extension, splits on underscores and accepts
        // only 4 or 5 parts; any other count, or a non-numeric last part, yields null.
        LuaFileInfo luaFile = null;
        try {
            String[] arrName = luaFileName.substring(0, luaFileName.length() - 4).split("_");
            if (arrName.length == 4) {
                luaFile = new LuaFileInfo();
                luaFile.fileName = luaFileName;
                // Example: T_A_AC_3.lua splits into 4 parts, giving cacheKey T_A_AC, version 3 and
                // sn8Specific true.
                luaFile.cacheKey = luaFileName.substring(0, luaFileName.lastIndexOf("_")).toUpperCase();
                String appCode = arrName[1];
                String deviceSubType = arrName[2];
                luaFile.version = Integer.parseInt(arrName[3]);
                luaFile.sn8Specific = true;
            } else if (arrName.length == 5) {
                luaFile = new LuaFileInfo();
                luaFile.fileName = luaFileName;
                // Example: t_A_AC_12345678_4.lua has 5 parts, giving cacheKey T_A_AC_12345678,
                // version 4 and sn8Specific false.
                luaFile.cacheKey = luaFileName.substring(0, luaFileName.lastIndexOf("_")).toUpperCase();
                String appCode = arrName[1];
                String deviceSubType = arrName[2];
                String deviceSN8 = arrName[3];
                luaFile.version = Integer.parseInt(arrName[4]);
                luaFile.sn8Specific = false;
            }
        } catch (Exception e) {
            // Names too short for substring, or a version part that parseInt rejects, end up here
            // and give null.
            SdkLogger.logError(TAG, e.toString());
            luaFile = null;
        }
        if (luaFile == null) {
            SdkLogger.logError("Lua file name illegal: " + luaFileName);
        }
        return luaFile;
    }

    //json转map
    public static Map<String, Object> jsonToMap(JSONObject object) throws JSONException {
        // Copies only the top-level keys; nested objects, arrays and JSONObject.NULL are stored as
        // org.json values.
        Iterator keys = object.keys();
        Map<String, Object> result = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            result.put(key, object.get(key));
        }
        return result;
    }

    //map转json
    public static JSONObject mapToJson(Map<String, Object> map) throws JSONException {
        // A null map gives an empty object; values go through JSONObject.put, so a null value
        // leaves its key out.
        JSONObject obj = new JSONObject();
        if (map != null) {
            for (String key : map.keySet()) {
                obj.put(key, map.get(key));
            }
        }
        return obj;
    }
}
