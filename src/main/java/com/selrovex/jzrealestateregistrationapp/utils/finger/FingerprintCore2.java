/*
 * Runs one fingerprint authentication through FingerprintManager and reports it to an
 * IFingerprintResultListener. startAuthenticate checks for hardware and enrolled fingerprints,
 * binds the check to a cipher from CipherHelper, recreating the key once if the fingerprint set
 * has changed, and reports whether listening started; the callbacks then report success, failure
 * or error. cancelAuthenticate and onDestroy end listening, and isChange probes the key without
 * starting.
 */
package com.selrovex.jzrealestateregistrationapp.utils.finger;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指纹识别（android.hardware.fingerprint.FingerprintManager，Android M 以上）
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintCore2 {

    private Context mContext;
    private FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;
    private IFingerprintResultListener mResultListener;
    /**
     * True from a successful start until success, error or cancel; onAuthenticationFailed leaves
     * it true, since the sensor goes on listening after a finger that does not match.
     */
    private boolean isAuthenticating;

    /**
     * @param startAuth true：创建后立即开始监听指纹
     */
    public FingerprintCore2(Context context, boolean startAuth, IFingerprintResultListener listener) {
        // The application context, so the object does not keep the caller's Activity.
        mContext = context.getApplicationContext();
        mResultListener = listener;
        // Below M the manager stays null, so isSupport and isHasEnrolledFingerprints give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        }
        if (startAuth) {
            startAuthenticate();
        }
    }

    public void setFingerprintManagerCompat(IFingerprintResultListener listener) {
        mResultListener = listener;
    }

    /**
     * 是否有指纹硬件
     */
    public boolean isSupport() {
        try {
            // A SecurityException, as when the fingerprint permission is missing, counts as no
            // support.
            return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * 是否已录入指纹
     */
    public boolean isHasEnrolledFingerprints() {
        try {
            return mFingerprintManager != null && mFingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isAuthenticating() {
        return isAuthenticating;
    }

    /**
     * 开始指纹识别
     */
    public void startAuthenticate() {
        // Without hardware or an enrolled finger, the listener gets only
        // onStartAuthenticateResult(false).
        if (!isSupport() || !isHasEnrolledFingerprints()) {
            onStartResult(false);
            return;
        }
        try {
            FingerprintManager.CryptoObject cryptoObject;
            try {
                cryptoObject = new FingerprintManager.CryptoObject(CipherHelper.getInstance().createCipher(mContext));
            } catch (KeyPermanentlyInvalidatedException e) {
                //录入新指纹后密钥失效，重新创建
                CipherHelper.getInstance().createKey(mContext, true);
                // One retry only: if the new key fails as well, the outer catch reports the start
                // as failed.
                cryptoObject = new FingerprintManager.CryptoObject(CipherHelper.getInstance().createCipher(mContext));
            }
            mCancellationSignal = new CancellationSignal();
            // The CryptoObject ties a success to the cipher's key; the flags are 0 and no handler
            // is given.
            mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    isAuthenticating = false;
                    if (mResultListener != null) {
                        mResultListener.onAuthenticateSuccess();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (mResultListener != null) {
                        // A finger that did not match; the help id passed is always 0.
                        mResultListener.onAuthenticateFailed(0);
                    }
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    isAuthenticating = false;
                    if (mResultListener != null) {
                        mResultListener.onAuthenticateError(errMsgId);
                    }
                }
            }, null);
            // Set only after authenticate returned without throwing.
            isAuthenticating = true;
            onStartResult(true);
        } catch (Exception e) {
            isAuthenticating = false;
            onStartResult(false);
        }
    }

    /**
     * 取消指纹识别
     */
    public void cancelAuthenticate() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
        isAuthenticating = false;
    }

    public void onDestroy() {
        cancelAuthenticate();
        // After this the callbacks find no listener, and isSupport gives false.
        mResultListener = null;
        mFingerprintManager = null;
    }

    /**
     * 已录入的指纹（name、fingerId），读取不到时返回 null
     */
    public List<Map<String, Object>> printEnrolledFingerprints() {
        try {
            // getEnrolledFingerprints is reached by reflection; any failure, including a null
            // manager after onDestroy, returns null rather than a partial list.
            List<?> fingerprints = (List<?>) FingerprintManager.class.getMethod("getEnrolledFingerprints").invoke(mFingerprintManager);
            // The id getter is getBiometricId from P on and getFingerId before; both values are
            // stored as strings.
            String idMethod = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "getBiometricId" : "getFingerId";
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object fingerprint : fingerprints) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", String.valueOf(fingerprint.getClass().getMethod("getName").invoke(fingerprint)));
                map.put("fingerId", String.valueOf(fingerprint.getClass().getMethod(idMethod).invoke(fingerprint)));
                list.add(map);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 密钥创建后指纹库是否变化（密钥失效）
     */
    public boolean isChange() {
        try {
            // Building a cipher is the probe: only KeyPermanentlyInvalidatedException counts as a
            // change and any other error gives false. It may create the key first when none
            // exists.
            CipherHelper.getInstance().createCipher(mContext);
            return false;
        } catch (KeyPermanentlyInvalidatedException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void onStartResult(boolean isSuccess) {
        if (mResultListener != null) {
            mResultListener.onStartAuthenticateResult(isSuccess);
        }
    }

    /**
     * onStartAuthenticateResult comes first; after a true start, onAuthenticateFailed may repeat
     * before success or error.
     */
    public interface IFingerprintResultListener {
        void onAuthenticateSuccess();

        void onAuthenticateFailed(int helpId);

        void onAuthenticateError(int errMsgId);

        void onStartAuthenticateResult(boolean isSuccess);
    }
}
