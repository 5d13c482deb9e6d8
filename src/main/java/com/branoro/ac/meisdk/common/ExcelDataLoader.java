package com.branoro.ac.meisdk.common;

import android.content.Context;
import android.os.AsyncTask;

import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.Util;

import java.util.Map;

/**
 * Reads a word map from the file named by the first execute argument with Util.getXlsData on a
 * background thread, then hands it to DataBase as the Xunfei words in onPostExecute.
 */
public class ExcelDataLoader extends AsyncTask<String, Void, Map<String, String>> {
    private Context mContext;

    public ExcelDataLoader(Context c) {
        mContext = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Map<String, String> doInBackground(String... params) {
        L.i("xunfeiwords", "...startReadExcel...");
        return Util.getXlsData(mContext, params[0], 0);
    }

    @Override
    protected void onPostExecute(Map<String, String> xunfeiWords) {
        L.i("xunfeiwords", "...ReadExcelEnd...");
        super.onPostExecute(xunfeiWords);
        // A null or empty result leaves the previously stored map in place.
        if (xunfeiWords != null && !xunfeiWords.isEmpty()) {
            DataBase.getInstance().setXunfeiWords(xunfeiWords);
        }
    }
}
