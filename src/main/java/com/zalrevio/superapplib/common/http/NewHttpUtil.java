/*
 * Holds one shared pair of async and sync HTTP clients, created lazily by getInstance. It also
 * turns the server's JSON envelope into a BASE_RESPONSE whose type separates transport, business
 * and parse failures.
 */
package com.zalrevio.superapplib.common.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.zalrevio.core.APPContext;
import com.zalrevio.superapplib.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHttpUtil {
    private final static String TAG = "NewHttpUtil";

    private static volatile NewHttpUtil mInstance;
    public AsyncHttpClient mAsyncClient = null;
    public SyncHttpClient mSyncClient = null;

    /**
     * The checks run in order: "success" must equal 1, otherwise the result is FRAMEWORK with the
     * "data" text as message (a missing field reads as 0). Then "data" must be an object, else
     * BUSINESS, and its "code" must equal 1 for OK. For
     * {"success":1,"data":{"code":0,"message":"x"}} the result is BUSINESS, code 0, message "x",
     * and jsonObject stays null. Unparseable input gives JSON_INVAILD.
     */
    public static BASE_RESPONSE preProcessResponse(String response) {
        BASE_RESPONSE retObj = new BASE_RESPONSE();

        try {
            JSONObject respJson = new JSONObject(response);

            int success = respJson.optInt("success");
            if (success == 1) {
                JSONObject oaJsonObj = respJson.optJSONObject("data");
                retObj.type = HTTP_ERROR_TYPE.HTTP_ERROR_OK;
                if (oaJsonObj != null) {
                    // 当网络请求成功时，再进行业务请求
                    int oaCode = oaJsonObj.optInt("code");
                    retObj.code = oaCode;
                    retObj.message = StringUtils.optString(oaJsonObj, "message");

                    boolean bizSuc = oaCode == 1;
                    if (bizSuc) {
                        retObj.jsonObject = oaJsonObj;
                    } else {
                        retObj.type = HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS;
                    }
                } else {
                    retObj.type = HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS;
                }
            } else {
                // http请求失败
                retObj.type = HTTP_ERROR_TYPE.HTTP_ERROR_FRAMEWORK;
                retObj.message = StringUtils.optString(respJson, "data");
            }
        } catch (JSONException e) {
            retObj.type = HTTP_ERROR_TYPE.HTTP_ERROR_JSON_INVAILD;
        } catch (Exception e) {
            retObj.type = HTTP_ERROR_TYPE.HTTP_ERROR_JSON_INVAILD;
        }
        return retObj;
    }

    /**
     * 禁止url参数自动encode
     */
    private NewHttpUtil() {
        mAsyncClient = new AsyncHttpClient();
        // With encoding off, callers must pass URL parameters that are already encoded.
        mAsyncClient.setURLEncodingEnabled(false);
        mSyncClient = new SyncHttpClient();
        mSyncClient.setURLEncodingEnabled(false);
    }

    /**
     * HTTP请求错误类型
     *
     */
    public enum HTTP_ERROR_TYPE {
        // 网络请求成功，业务请求成功
		HTTP_ERROR_OK,

        // 网络请求失败
		HTTP_ERROR_FRAMEWORK,

        // 网络请求成功，业务请求失败
		HTTP_ERROR_BUSSINESS,

        // json需要拿的地方没有拿到
		HTTP_ERROR_JSON_INVAILD
    }

    /**
     * 统一的返回结构
     *
     */
    public static class BASE_RESPONSE {
        public HTTP_ERROR_TYPE type;
        public int code;
        public String message;
        public JSONObject jsonObject;
    }

    /**
     * Double-checked locking: mInstance is volatile, so a thread taking the unlocked path sees a
     * fully built instance.
     */
    public static NewHttpUtil getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            synchronized (NewHttpUtil.class) {
                if (mInstance == null) {
                    mInstance = new NewHttpUtil();
                }
            }
            return mInstance;
        }
    }

    public static void destroy() {
        // Only drops the shared reference; holders of the old instance keep using its clients, and
        // the next getInstance builds new ones.
        mInstance = null;
    }

    public NetWorkUtil.NetType getNetStatus() {
        return NetWorkUtil.getAPNType(APPContext.get());
    }
}
