package com.baidu.idl.face.platform;

import android.content.Context;

/**
 * Stand-in for Baidu face SDK's manager (not served). Its licence is checked by Baidu's licence
 * server: always refused (the flag stays false), no key. Holds the config the app sets.
 */
public class FaceSDKManager {
    private static FaceSDKManager instance;

    private boolean licensed = false;
    private FaceConfig faceConfig = new FaceConfig();

    public static synchronized FaceSDKManager getInstance() {
        if (instance == null) {
            instance = new FaceSDKManager();
        }
        return instance;
    }

    /**
     * Ignores all three arguments; the SDK's own initialize uses them to load its licence.
     */
    public void initialize(Context context, String licenseId, String licenseFile) {
        licensed = false;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
