// Stand-in for the Baidu face SDK's com.baidu.idl.face.platform.FaceStatusEnum (detection results).
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK, Error_DetectTimeout, Error_LivenessTimeout, Error_Timeout
}
