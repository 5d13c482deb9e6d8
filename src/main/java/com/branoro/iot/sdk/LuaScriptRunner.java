/*
 * Runs conversion functions from Lua scripts, turning strings into JSON and back. Each script is
 * loaded once per file name into a LuaState, decrypted first when flagged as encrypted, and cached
 * in states. The two conversion methods fetch the cached state, call a global Lua function with
 * the input and return its single string result, or null on any failure. The methods that use a
 * state are synchronized on the runner, so calls on one runner run one at a time.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.access.protocol.lua.LuaState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A help class used to convert the custom data between json and raw data.
 */
public class LuaScriptRunner {

    /**
     * Holds only states that loaded successfully, so a file that failed to load is tried again on
     * the next call.
     */
    public final ConcurrentHashMap<String, LuaState> states = new ConcurrentHashMap<>();
    public final String basePath;

    public LuaScriptRunner(String path) {
        this.basePath = path;
    }

    /**
     * Loads the script as encrypted, calls its global dataToJson with one argument and one result;
     * on success the result is popped so the stack returns to its earlier depth, on failure the
     * stack is cleared and null returned.
     */
    public synchronized String convertDataToJson(String fileName, String data) {
        LuaState state = getOrLoadState(fileName, true);
        if (state != null) {
            state.getGlobal("dataToJson");
            state.pushString(data);
            if (state.pcall(1, 1)) {
                String result = state.getString(-1);
                state.pop(1);
                return result;
            }
            state.clearStack();
        }
        return null;
    }

    /**
     * Same call sequence as convertDataToJson using the global jsonToData, but also logs when no
     * state could be loaded.
     */
    public synchronized String convertJsonToData(String fileName, String data) {
        LuaState state = getOrLoadState(fileName, true);
        if (state != null) {
            state.getGlobal("jsonToData");
            state.pushString(data);
            if (state.pcall(1, 1)) {
                String result = state.getString(-1);
                state.pop(1);
                return result;
            }
            state.clearStack();
        } else {
            SlkLogger.logError("Lua state is null!");
        }
        return null;
    }

    public final synchronized LuaState getOrLoadState(String fileName, boolean isEncrypted) {
        LuaState state = states.get(fileName);
        // A null file name skips loading and returns null.
        if (state == null && fileName != null) {
            //initial the Lua
            String text = null;

            boolean success = false;
            if (isEncrypted) {
                state = new LuaState();
                text = readFileToString(fileName);
                if (text != null && text.length() > 0) {
                    //decrypt the lua file to plain text.
                    text = CryptoUtils.decryptAesWithKey(text, basePath);
                    if (text != null && text.length() > 0) {
                        if (state.initWithData(text)) {
                            success = true;
                        } else {
                            // text doubles as the log message, so each failure branch replaces it
                            // with a description for the error log below.
                            text = "Lua file init with data failed!";
                        }
                    } else {
                        text = "Lua file decode failed!";
                    }
                } else {
                    text = "Lua file is empty!";
                }
            } else {
                state = new LuaState();
                //normal lua file
                if (state.initWithFile(fileName)) {
                    success = true;
                } else {
                    text = "Lua file init with file failed!";
                }
            }

            if (success) {
                states.put(fileName, state);
            } else {
                SlkLogger.logError(text);
                state = null;
            }
        }
        return state;
    }

    /**
     * Joins the file's lines with no separator, since readLine strips line endings; an unreadable
     * file yields null and an empty file an empty string.
     */
    public String readFileToString(String fileFullPath) {
        String result = null;

        if (fileFullPath != null) {
            FileReader sr = null;
            BufferedReader br = null;

            try {
                File file = new File(fileFullPath);
                StringBuilder sb = new StringBuilder();
                sr = new FileReader(file);
                br = new BufferedReader(sr);
                String line = "";
                line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }
                result = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

}
