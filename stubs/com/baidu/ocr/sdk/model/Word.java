package com.baidu.ocr.sdk.model;

/**
 * Stand-in for Baidu OCR SDK's recognized word (not served): its text is what toString gives.
 */
public class Word {
    private final String words;

    public Word(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return words;
    }
}
