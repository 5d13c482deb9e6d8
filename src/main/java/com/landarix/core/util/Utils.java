/*
 * Static helpers for copying streams, turning stack traces into text, writing files and reading
 * JSON responses. The two interceptInputStream methods drain a stream fully and return an
 * in-memory replay, so a caller can keep or log the content while downstream code still reads it.
 * The JSON helpers go from raw text to a tree, then to one entry of its AllResults array, and
 * return null instead of throwing.
 */
package com.landarix.core.util;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.landarix.core.HoundMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {
    /**
     * Off by default, so getStackTrace returns an empty string until a caller turns this on.
     */
    private static boolean printStackTrace;

    public static boolean isPrintStackTrace() {
        return printStackTrace;
    }

    public static void setPrintStackTrace(boolean printStackTrace) {
        Utils.printStackTrace = printStackTrace;
    }

    /**
     * Builds the current thread's call stack as text, one frame per line. Each line starts with
     * four spaces, a tab and "at ", and the text begins with a newline so it can be appended to a
     * log message.
     */
    public static String getStackTrace(){
        if(!printStackTrace){
            return "";
        }

        final StringBuffer buff = new StringBuffer();
        buff.append("\n");

        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        if (stackTrace != null) {
            for (int i = 0; i < stackTrace.length; i++) {
                buff.append("    ");
                buff.append("\tat ");
                buff.append(stackTrace[i].toString());
                buff.append("\n");
            }
        }

        return buff.toString();
    }

    /**
     * Captures what printStackTrace would print, including any cause chain, and returns it as a
     * string.
     */
    public static String printStack(Exception e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

	/**
	 * Decodes the whole stream as UTF-8 into a string. The stream is closed in the finally block
	 * even when reading fails, and read errors are rewrapped with a fixed message.
	 */
	public static String readInputStream(InputStream inputStream)
			throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			int size = 8192;
			char[] buff = new char[size];
			int read;
			while ((read = reader.read(buff)) > 0) {
				stringBuilder.append(buff, 0, read);
			}
			reader.close();
		} catch (IOException e) {
			throw new IOException("Unable to read final response", e);
		} finally {
			inputStream.close();
		}
		return stringBuilder.toString();
	}

	/**
	 * Appends the stream's UTF-8 text to the caller's buffer, closes the stream, and returns a new
	 * stream over the entire buffer. Any text already in the buffer before the call is therefore
	 * replayed too.
	 */
	public static InputStream interceptInputStream(InputStream stream,
			StringBuilder buffer) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream, "UTF-8"));
		int size = 8192;
		char[] buff = new char[size];
		int read;
		while ((read = reader.read(buff)) > 0) {
			buffer.append(buff, 0, read);
		}
		reader.close();
		stream.close();

		ByteArrayInputStream interceptedResponseInputStream = new ByteArrayInputStream(
				buffer.toString().getBytes(Charsets.UTF_8));
		return interceptedResponseInputStream;
	}

    /**
     * Copies every byte to outSteam as it is read and also keeps it in memory, then returns a
     * stream over the kept bytes. inStream is closed here; outSteam is left open for the caller.
     */
    public static InputStream interceptInputStream(InputStream inStream, OutputStream outSteam) throws IOException {
        ByteArrayOutputStream streamBuffer = new ByteArrayOutputStream();
        int size = 8192;
        byte[] buff = new byte[size];
        int read;
        while ((read = inStream.read(buff)) > 0) {
            streamBuffer.write(buff, 0, read);
            outSteam.write(buff,0,read);
        }
        inStream.close();
        streamBuffer.close();

        return new ByteArrayInputStream(streamBuffer.toByteArray());
    }

    /**
     * Creates missing parent directories and the file, then replaces the file's contents using
     * FileWriter's default charset. Failures are printed and swallowed, so callers get no signal
     * that the write did not happen.
     */
    public static void writeFileContents(File file, String content){
        try{
            File parent = file.getParentFile();

            if(parent != null && !parent.exists()){
                parent.mkdirs();
            }

            if(!file.exists()) {
                file.createNewFile();
            }

            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
        }catch (IOException e){e.printStackTrace();}
    }

    /**
     * Logs the failure and returns null when the text is not valid JSON.
     */
    public static JsonNode readRawHoundResponse(String callbackRawJson){
        JsonNode rawResultJson;
        try {
            rawResultJson = HoundMapper.get().getObjectMapper().readTree(callbackRawJson);
        } catch (Exception e) {
            Log.e("Houndify", "unable to parse raw Response", e);
            return null;
        }

        return rawResultJson;
    }

    /**
     * Any failure here, such as a null tree or a missing AllResults field, is caught, logged and
     * returned as null.
     */
    public static JsonNode getResultAt(int index, JsonNode rawResultJson){
        JsonNode resultJson;
        try {
            resultJson = rawResultJson.get("AllResults").get(index);
        }catch (Exception e){
            Log.e("Houndify", "result at '" + index + "' not found", e);
            return null;
        }

        return resultJson;
    }

}
