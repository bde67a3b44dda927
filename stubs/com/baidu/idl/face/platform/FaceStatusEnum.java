/*
 * Only four of the SDK's statuses.
 */
package com.baidu.idl.face.platform;

/**
 * Stand-in for Baidu face SDK's detection status (not served): the values the app checks.
 */
public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout
}
