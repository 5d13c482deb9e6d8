/*
 * Holds one server exchange (request url, raw json, returned data, error code and message,
 * exception) and turns it into a Result through initResult. For urls containing "/upload/image"
 * the raw json is parsed as it stands; for any other url returnData is first decoded in place by
 * decodeReturnData, then parsed, and its "result" member is copied in as a string. setUrl and
 * setJson or setReturnData must therefore be called before initResult. The error fields read "0"
 * and "success" until a setter changes them.
 */
package com.branoro.ac.meisdk.model;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.common.BuildConfig;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.utils.AECTool;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultModel {

   private String json;
   private String url;
   private String returnData;
   private String errorCode = "0";
   private String errorMsg = "success";
   private Exception e;
   private Result resultObj;

   public ResultModel() {

   }

   public String getJson() {
      return json;
   }

   public void setJson(String json) {
      this.json = json;
   }

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getReturnData() {
      return returnData;
   }

   public void setReturnData(String returnData) {
      this.returnData = returnData;
   }

   public String getErrorCode() {
      return errorCode;
   }

   public void setErrorCode(String errorCode) {
      this.errorCode = errorCode;
   }

   /**
    * The error code is kept as a String, so this overload converts it, e.g. 404 is stored as
    * "404".
    */
   public void setErrorCode(int errorCode) {
      this.errorCode = errorCode + "";
   }

   public String getErrorMsg() {
      return errorMsg;
   }

   public void setErrorMsg(String errorMsg) {
      this.errorMsg = errorMsg;
   }

   public Exception getE() {
      return e;
   }

   public void setE(Exception e) {
      this.e = e;
   }

   public Result getResultObj() {
      return resultObj;
   }

   public void setResultObj(Result resultObj) {
      this.resultObj = resultObj;
   }


   private void decodeReturnData() {
      // A null url counts as not the session-id request, so such data is decoded with the session
      // as well.
      boolean isContainsSessionID = getUrl() != null && getUrl().contains("/v1/plugin2base/session/getSessionId");
      if (isContainsSessionID) {
         setReturnData(AECTool.decodeBody(getReturnData(), BuildConfig.appKye));
      } else {
         setReturnData(AECTool.decodeBody(getReturnData(), BuildConfig.appKye, DataBase.getInstance().getSession()));
      }
      L.i("JUNE", "returnData =" + getReturnData());
   }

   public void initResult() {

      // Upload-image replies are parsed from json, not returnData, and are never decoded.
      if (StringUtils.isNotEmpty(getUrl()) && getUrl().contains("/upload/image")) {
         setResultObj(JSON.parseObject(getJson(), Result.class));
         getResultObj().setUrl(getUrl());
         getResultObj().setJson(getJson());
      } else {
         // decodeReturnData overwrites returnData, so the parse below and the json set on the
         // Result both see the decoded text.
         decodeReturnData();
         try {
            // A parse failure is swallowed, which leaves resultObj as it was before this call.
            setResultObj(JSON.parseObject(getReturnData(), Result.class));
         } catch (Exception ignored) {
         }
         try {
            JSONObject jsonObject = new JSONObject(getReturnData());
            String result = "";
            // A missing "result" member gives ""; an object or array value is kept as its JSON
            // text through toString.
            if (jsonObject.has("result")) {
               result = jsonObject.get("result").toString();
            }
            getResultObj().setResult(result);
            L.i("JUNE", "result = " + result);
         } catch (JSONException e) {
            e.printStackTrace();
         }
         getResultObj().setUrl(getUrl());
         getResultObj().setJson(getReturnData());
      }
   }
}
