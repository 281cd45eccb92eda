/*
 * Opens the system settings screen and detects whether the enrolled fingerprints have changed.
 * Each query builds a fresh FingerprintCore2 and reads the current fingerprints from it.
 * fingerprintChange compares that current list with the list held on WhawkApplication.application,
 * matching entries by their "name" and "fingerId" values.
 */
package com.selrovex.jzrealestateregistrationapp.utils.finger;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrovex.frame.application.WhawkApplication;

import java.util.List;
import java.util.Map;

/**
 * Description 获取已录入指纹
 */
public class FingerprintUtil {

    //指纹和滑动手势设置页（一体的）面跳转action
    private static final String ACTION_SETTING = "android.settings.SETTINGS";


    /**
     * 普通的前往指纹设置页面
     */
    public static void openFingerPrintSettingPage(Context context) {
        Intent intent = new Intent(ACTION_SETTING);
        // The new-task flag lets this start from a non-Activity context; any failure to start is
        // swallowed, so the call just returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * 获取手机上录入指纹
     */
    public static List<Map<String,Object>> getAllEnrolledFingerprints(Context context) {
        FingerprintCore2 mFingerprintCore = new FingerprintCore2(context, false, null);
        // Support or enrolled prints alone is enough to read the list; otherwise callers get null,
        // not an empty list.
        if (mFingerprintCore.isSupport() || mFingerprintCore.isHasEnrolledFingerprints()) {
            return mFingerprintCore.printEnrolledFingerprints();
        }
        return null;
    }

    /**
     * 获取指纹变化
     */
    public static boolean fingerprintChange(Context context) {
        List<Map<String,Object>> newlyFingerprints = null;


        FingerprintCore2 mFingerprintCore = new FingerprintCore2(context, false, null);
        if (mFingerprintCore.isSupport() || mFingerprintCore.isHasEnrolledFingerprints()) {

            newlyFingerprints = mFingerprintCore.printEnrolledFingerprints();

            //Android M 以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                if (newlyFingerprints == null){
                    // On API 23 and above with no readable list, FingerprintCore2's own check
                    // decides and the stored list is not consulted.
                    return mFingerprintCore.isChange();
                }

            }
        }
        //没有指纹
        boolean isChange = false;
        // A null current list counts as a change only if the stored list had entries.
        if (newlyFingerprints == null) {
            if (WhawkApplication.application.fingerprints.size() > 0) {
                isChange = true;
            }
        } else {//有指纹
            if (newlyFingerprints.size() != WhawkApplication.application.fingerprints.size()) {
                //个数不同
                isChange = true;
            } else {
                //个数相同
                //判断指纹内容不同
                for (Map<String,Object> newlyMap : newlyFingerprints) {
                    // Stored {name A, fingerId 1} and current {name A, fingerId 2} have equal
                    // sizes but no matching pair, so true is returned.
                    boolean isContain = false;
                    for (Map<String,Object> lastMap : WhawkApplication.application.fingerprints) {

                        // A current entry matches a stored one if both its name and its fingerId
                        // are equal. Every current entry needs a non-null name and fingerId here.
                        if (newlyMap.get("name").equals(lastMap.get("name")) && newlyMap.get("fingerId").equals(lastMap.get("fingerId"))) {
                            isContain = true;
                            break;
                        }

                    }
                    if (!isContain) {
                        isChange = true;
                        break;
                    }
                }
            }
        }
        return isChange;

    }


}
