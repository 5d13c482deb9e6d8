/*
 * Checks that LuaScriptRunner, given its app key and the path of a script file encrypted under
 * that key, runs the script's jsonToData and dataToJson functions. It also checks that the runner
 * yields null when the file was encrypted under another key or lacks the called function.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LuaScriptRunnerTest {

    /**
     * jsonToData upper-cases its argument and dataToJson wraps it as a "data" field, so the output
     * shows which function ran: "aa0102" becomes "AA0102" one way and {"data":"aa0102"} the other.
     */
    private static final String SCRIPT = "function jsonToData(json) return string.upper(json) end\n"
            + "function dataToJson(data) return '{\"data\":\"' .. data .. '\"}' end";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the path of a fresh temporary file holding the script encrypted under appKey; the
     * TemporaryFolder rule deletes it after the test.
     */
    private String writeEncrypted(String script, String appKey) throws IOException {
        File file = folder.newFile();
        FileWriter writer = new FileWriter(file);
        writer.write(CryptoUtils.encryptAesWithKey(script, appKey));
        writer.close();
        return file.getPath();
    }

    @Test
    public void downloadedProtocolScriptConvertsBothWays() throws IOException {
        String path = writeEncrypted(SCRIPT, "app-key");
        LuaScriptRunner runner = new LuaScriptRunner("app-key");
        assertEquals("AA0102", runner.convertJsonToData(path, "aa0102"));
        assertEquals("{\"data\":\"aa0102\"}", runner.convertDataToJson(path, "aa0102"));
    }

    @Test
    public void scriptOfAnotherKeyOrWithoutTheFunctionGivesNull() throws IOException {
        assertNull(new LuaScriptRunner("app-key").convertJsonToData(writeEncrypted(SCRIPT, "other-key"), "{}"));
        String path = writeEncrypted("function dataToJson(data) return data end", "app-key");
        // The script parses, but it defines only dataToJson, so asking for jsonToData gives null.
        assertNull(new LuaScriptRunner("app-key").convertJsonToData(path, "{}"));
    }
}
