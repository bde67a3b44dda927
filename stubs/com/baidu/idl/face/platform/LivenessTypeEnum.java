/*
 * Only three of the SDK's liveness actions.
 */
package com.baidu.idl.face.platform;

/**
 * Stand-in for Baidu face SDK's liveness actions (not served): the ones the app asks for.
 */
public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadLeftOrRight
}
