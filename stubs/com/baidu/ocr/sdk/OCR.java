package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Baidu's OCR SDK entry point (not served). The access token and the licence belong
 * to Baidu's licence server: always refused, no key. Recognition is Baidu's cloud service: it
 * answers with an error, unless a test has set the cloud's answer. Answers come on the main thread.
 */
public class OCR {
    private static OCR instance;
    private static String recognitionAnswer;

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** For tests only: the JSON the recognition cloud answers next ("words_result"…); null: an error. */
    public static void setRecognitionAnswer(String json) {
        recognitionAnswer = json;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        fail(listener, "access token refused by the licence server");
    }

    public String getLicense() {
        return null;
    }

    /**
     * params is never read, while the SDK uploads the picture it names; the reply is the answer
     * set before this call.
     */
    public void recognizeIDCard(IDCardParams params, final OnResultListener<IDCardResult> listener) {
        final String json = recognitionAnswer;
        if (json == null) {
            fail(listener, "recognition service unavailable");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onResult(new IDCardResult(json,
                            new JSONObject(json).optJSONObject("words_result")));
                } catch (JSONException e) {
                    listener.onError(new OCRError(e.getMessage()));
                }
            }
        });
    }

    public void recognizeVehicleLicense(OcrRequestParams params,
                                        final OnResultListener<OcrResponseResult> listener) {
        final String json = recognitionAnswer;
        if (json == null) {
            fail(listener, "recognition service unavailable");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new OcrResponseResult(json));
            }
        });
    }

    private void fail(final OnResultListener<?> listener, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(message));
            }
        });
    }
}
