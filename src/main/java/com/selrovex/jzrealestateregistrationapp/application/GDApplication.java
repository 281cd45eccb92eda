/*
 * Android Application subclass that stores itself in a static field and holds process-wide static
 * state: two local broadcast action names, a shared completion handler, and the face-liveness
 * settings. initLivenessRandom fills a list of seven liveness actions and randomly draws two
 * distinct ones. It then initializes the face SDK with the static license fields and writes back a
 * FaceConfig that carries those two actions and fixed quality thresholds. initLivenessRandom
 * passes the static application reference to initialize, so it has to run after onCreate has set
 * that field.
 */
package com.selrovex.jzrealestateregistrationapp.application;

import android.support.v4.content.LocalBroadcastManager;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.CompletionHandler;

import java.util.ArrayList;
import java.util.List;

public class GDApplication extends WhawkApplication {
    public static GDApplication application;
    public static LocalBroadcastManager localBroadcastManager;
    public static final String LocalBroadcastActionTab1CompanyInfo = "com.selrovex.jzrealestateregistrationapp.tab1.CompanyInfo";
    public static final String LocalBroadcastActionTab11CompanyInfo = "com.selrovex.jzrealestateregistrationapp.tab11.CompanyInfo";
    public static CompletionHandler<String> handler;
    public static Object obj;

    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    public static List<LivenessTypeEnum> livenessRandomList = new ArrayList<>(); // 存放随机动作静默活体动作
    /**
     * Copied into the SDK config by setLivenessRandom each time initLivenessRandom runs, so a
     * change made after that call reaches the SDK only on the next call.
     */
    public static boolean isLivenessRandom = false; // 随机活体检测

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initLivenessRandom is called, because that method hands this
        // reference to FaceSDKManager.initialize.
        application = this;
    }

    /**
     * 活体识别
     */
    public static String apiKey = "替换为你的apiKey(ak)"; // 授权的apiKey
    public static String secretKey = "替换为你的secretKey(sk)"; // 授权的secretKey
    public static String licenseID = "替换为你的licenseID";
    public static String licenseFileName = "idl-license.face-android";
    public static String groupID="替换为你的人脸组groupID";

    /**
     * 设置活体动作，通过设置list,LivenessTypeEunm.Eye, LivenessTypeEnum.Mouth,
     * LivenessTypeEnum.HeadUp, LivenessTypeEnum.HeadDown, LivenessTypeEnum.HeadLeft,
     * LivenessTypeEnum.HeadRight, LivenessTypeEnum.HeadLeftOrRight
     */
    public static void initLivenessRandom() {
        livenessList.clear();
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.HeadUp);
        livenessList.add(LivenessTypeEnum.HeadDown);
        livenessList.add(LivenessTypeEnum.HeadLeft);
        livenessList.add(LivenessTypeEnum.HeadRight);
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight);
        // Clearing keeps repeated calls independent. Without it, a second call would start at size
        // 2, run the loop once more and could end with three actions.
        livenessRandomList.clear();
        // 从list里随机选取不重复的动作构造liveness
        do {
            // Math.random() is in [0,1), so with seven entries the index is always 0..6. For
            // example, 0.9 * 7 = 6.3 truncates to 6, which picks HeadLeftOrRight.
            LivenessTypeEnum liveness = livenessList.get((int) (Math.random() * livenessList.size()));
            // A draw that repeats an action already taken is discarded, so the loop keeps drawing
            // until two distinct actions are held. It can end because the source list has seven
            // distinct entries.
            if (!livenessRandomList.contains(liveness)) {
                livenessRandomList.add(liveness);
            }
        } while (livenessRandomList.size() < 2); // 到两个动作完成后，跳出循环

        FaceSDKManager.getInstance().initialize(application,licenseID,licenseFileName);
        // The config is read after initialize and then changed and written back at the end, so the
        // thresholds below sit on top of the SDK's own config object.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(livenessRandomList);
        config.setLivenessRandom(isLivenessRandom);
        config.setBlurnessValue(0.5f); // 可选参考
        config.setBrightnessValue(40); // 可选参考
        config.setCropFaceValue(400); // 可选配置
        config.setHeadPitchValue(10); // 可选配置
        config.setHeadRollValue(10); // 可选配置
        config.setHeadYawValue(10); // 可选配置
        config.setMinFaceSize(200); // 可选配置
        config.setNotFaceValue(0.6f); // 可选配置
        config.setOcclusionValue(0.5f); // 可选配置
        config.setCheckFaceQuality(true); // 可选配置
        config.setFaceDecodeNumberOfThreads(2); // 可选配置
        FaceSDKManager.getInstance().setFaceConfig(config);
    }
}
