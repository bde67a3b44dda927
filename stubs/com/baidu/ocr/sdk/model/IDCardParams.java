/*
 * Values are only stored; nothing here reads them.
 */
package com.baidu.ocr.sdk.model;

import java.io.File;

/**
 * Stand-in for Baidu OCR SDK's ID card request (not served): the picture and options the app sets.
 */
public class IDCardParams {
    private File imageFile;
    private String idCardSide;
    private boolean detectDirection;
    private int imageQuality;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setIdCardSide(String idCardSide) {
        this.idCardSide = idCardSide;
    }

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }
}
