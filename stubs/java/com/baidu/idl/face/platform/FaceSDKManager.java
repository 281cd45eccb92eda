// Stand-in for the Baidu face SDK's com.baidu.idl.face.platform.FaceSDKManager. The face engine is not
// rebuilt. Its licence check stays: initialize() looks for the licence file in the app's assets and for
// the licence ID in it; a licence is signed by its issuer and this stand-in holds no key to verify one,
// so every licence is refused and the detection screen runs nothing.
package com.baidu.idl.face.platform;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FaceSDKManager {
    private static final FaceSDKManager instance = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();
    private String licenseError = "未初始化";

    public static FaceSDKManager getInstance() {
        return instance;
    }

    public void initialize(Context context, String licenseID, String licenseFileName) {
        licenseError = checkLicense(context, licenseID, licenseFileName);
    }

    private static String checkLicense(Context context, String licenseID, String licenseFileName) {
        if (context == null) {
            return "未初始化";
        }
        String license;
        try (InputStream in = context.getAssets().open(licenseFileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            license = out.toString("UTF-8");
        } catch (IOException e) {
            return "授权文件不存在：" + licenseFileName;
        }
        if (licenseID == null || !license.contains(licenseID)) {
            return "授权文件与licenseID不匹配";
        }
        return "授权文件签名无法验证";
    }

    /** Why the licence is invalid; shown by the detection screen. */
    public String getLicenseError() {
        return licenseError;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
