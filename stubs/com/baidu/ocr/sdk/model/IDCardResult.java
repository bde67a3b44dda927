/*
 * Getters wrap the "words" text of their label's entry in the words JSON, null when absent;
 * toString returns the raw JSON.
 */
package com.baidu.ocr.sdk.model;

import org.json.JSONObject;

/**
 * Stand-in for Baidu OCR SDK's ID card answer (not served): the fields read from the cloud's
 * "words_result" JSON, each absent field null.
 */
public class IDCardResult {
    private final String jsonRes;
    private final JSONObject words;

    public IDCardResult(String jsonRes, JSONObject wordsResult) {
        this.jsonRes = jsonRes;
        this.words = wordsResult != null ? wordsResult : new JSONObject();
    }

    private Word word(String key) {
        JSONObject item = words.optJSONObject(key);
        return item == null ? null : new Word(item.optString("words"));
    }

    public Word getName() {
        return word("姓名");
    }

    public Word getGender() {
        return word("性别");
    }

    public Word getEthnic() {
        return word("民族");
    }

    public Word getBirthday() {
        return word("出生");
    }

    public Word getAddress() {
        return word("住址");
    }

    public Word getIdNumber() {
        return word("公民身份号码");
    }

    public Word getIssueAuthority() {
        return word("签发机关");
    }

    public Word getSignDate() {
        return word("签发日期");
    }

    public Word getExpiryDate() {
        return word("失效日期");
    }

    @Override
    public String toString() {
        return jsonRes;
    }
}
