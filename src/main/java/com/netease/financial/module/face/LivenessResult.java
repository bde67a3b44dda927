/*
 * Static holder for the latest successful liveness capture's images.
 */
package com.netease.financial.module.face;

import org.json.JSONArray;

/**
 * 活体检测结果
 */
public class LivenessResult {
    public static JSONArray faceImages;
}
