/*
 * Extends the face-liveness capture screen to return its outcome to the caller. A successful
 * capture stores the collected images as a JSON array in LivenessResult.faceImages and finishes
 * with result "1". A detection, liveness or general timeout finishes with result "0". Any other
 * status sets no result here.
 */
package com.netease.financial.module.face;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceLivenessExpActivity extends FaceLivenessActivity {

    /**
     * 活体检测结束回调
     *
     * @param status 检测结果状态，如果成功则为OK，其他状态请参考FaceStatusEnum类中属性的定义。
     * @param images 采集到的图片
     */
    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> images) {
        // The superclass handles the completion first; mIsCompletion is a field inherited from
        // that superclass.
        super.onLivenessCompletion(status, message, images);
        //活体检测采集成功
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            Intent intent = new Intent();
            // RESULT_OK is returned in both the success and the timeout branch, so callers must
            // read the "result" extra ("1" or "0") to tell them apart.
            intent.putExtra("result", "1");
            // This list stays empty. The images are handed over through LivenessResult rather than
            // through the intent.
            ArrayList<String> list = new ArrayList<>();
            LivenessResult.faceImages =  null;
            JSONArray livenessArray = new JSONArray();
            // Map keys are dropped and each value is wrapped as {"img": value}. For example, two
            // captured images become [{"img":a},{"img":b}] in the map's iteration order.
            for(Map.Entry<String,String> item : images.entrySet()){
                JSONObject livenessItem = new JSONObject();
                try {
                    livenessItem.put("img",item.getValue());
                    livenessArray.put(livenessItem);
                }catch (JSONException e){
                    // An item whose put fails is left out of the array, and the loop continues.
                    e.printStackTrace();
                }
            }
            LivenessResult.faceImages = livenessArray;
            intent.putStringArrayListExtra("images",list);
            setResult(RESULT_OK,intent);
            finish();
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            Intent intent = new Intent();
            intent.putExtra("result", "0");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
