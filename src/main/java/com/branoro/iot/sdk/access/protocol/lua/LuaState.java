package com.branoro.iot.sdk.access.protocol.lua;

import com.branoro.iot.sdk.SlkLogger;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * Lua VM that runs a device protocol script, driven like a stack: push the function and its
 * arguments, call it, read the results from the top (index -1).
 */
public class LuaState {

    /**
     * One VM per instance. Every script loaded into it shares these globals.
     */
    public final Globals globals = JsePlatform.standardGlobals();
    /**
     * Index 0 is the bottom of the stack and the last element is the top.
     */
    public final List<LuaValue> stack = new ArrayList<>();

    /**
     * Runs the script text so that its functions become globals.
     */
    public boolean initWithData(String script) {
        try {
            // Calling the loaded chunk runs the script's top level, which defines its functions.
            // Loading alone would define nothing.
            globals.load(script, "script").call();
            return true;
        } catch (LuaError e) {
            SlkLogger.logError("LuaState", "init with data failed: " + e.getMessage());
            return false;
        }
    }

    public boolean initWithFile(String path) {
        try {
            globals.loadfile(path).call();
            return true;
        } catch (LuaError e) {
            SlkLogger.logError("LuaState", "init with file failed: " + e.getMessage());
            return false;
        }
    }

    public void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    public void pushString(String value) {
        stack.add(LuaValue.valueOf(value));
    }

    /**
     * Calls the function below the top nargs values with those values and leaves nresults
     * results on the stack; on an error leaves nothing and returns false.
     */
    public boolean pcall(int nargs, int nresults) {
        // With stack [f, a, b] and nargs 2, base is 0, so f is called with a and b.
        int base = stack.size() - nargs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        // Function and arguments are removed before the call, so on an error the stack below base
        // stays as it was.
        stack.subList(base, stack.size()).clear();
        try {
            Varargs results = function.invoke(LuaValue.varargsOf(args));
            // Asking for an index past the last result yields nil, so exactly nresults values are
            // pushed.
            for (int i = 1; i <= nresults; i++) {
                stack.add(results.arg(i));
            }
            return true;
        } catch (LuaError e) {
            SlkLogger.logError("LuaState", "pcall failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The string at the index (negative counts from the top), or null if it is not a string.
     */
    public String getString(int index) {
        // -1 is the top and positive indices are 1-based as in Lua. With 3 values, -1 and 3 both
        // name the last one.
        LuaValue value = stack.get(index < 0 ? stack.size() + index : index - 1);
        // In luaj numbers also count as strings, so 5 comes back as "5".
        return value.isstring() ? value.tojstring() : null;
    }

    public void pop(int count) {
        // A count larger than the stack size makes the start index negative, which throws
        // IndexOutOfBoundsException.
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    public void clearStack() {
        stack.clear();
    }
}
