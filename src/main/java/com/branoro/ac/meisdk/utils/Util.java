package com.branoro.ac.meisdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * Reads two-column tables from .xls assets.
 */
public class Util {

    /**
     * The rows of one sheet of the asset as first column -> second column (e.g. a wrongly recognised phrase -> the
     * right one); rows with an empty cell are skipped. Empty when the asset cannot be read.
     */
    public static Map<String, String> getXlsData(Context context, String assetName, int sheetIndex) {
        Map<String, String> data = new HashMap<>();
        // Declared outside the try so that finally can close the workbook even when reading fails.
        Workbook workbook = null;
        try (InputStream in = context.getAssets().open(assetName)) {
            workbook = Workbook.getWorkbook(in);
            Sheet sheet = workbook.getSheet(sheetIndex);
            for (int row = 0; row < sheet.getRows(); row++) {
                Cell[] cells = sheet.getRow(row);
                // Rows with fewer than two cells are skipped.
                if (cells.length >= 2) {
                    String key = cells[0].getContents().trim();
                    String value = cells[1].getContents().trim();
                    if (!key.isEmpty() && !value.isEmpty()) {
                        // A key repeated in the sheet keeps the value from its last row.
                        data.put(key, value);
                    }
                }
            }
        } catch (IOException | BiffException e) {
            // The error is logged, and any rows read before the failure stay in the returned map.
            L.e("Util", "getXlsData " + assetName, e);
        } finally {
            if (workbook != null) {
                workbook.close();
            }
        }
        return data;
    }
}
