/*
 * Supplies the AES/CBC/PKCS7 cipher that a fingerprint check is bound to. createCipher first calls
 * createKey without recreate so that a key exists, then loads it from AndroidKeyStore and inits
 * the cipher; FingerprintCore2 recreates the key when init reports it invalid. Where no
 * AndroidKeyStore provider exists, both methods use memoryKey instead.
 */
package com.selrovex.jzrealestateregistrationapp.utils.finger;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 指纹识别用的加密类：AndroidKeyStore 中的 AES 密钥（需用户指纹验证，录入新指纹后失效）
 */
@TargetApi(Build.VERSION_CODES.M)
public class CipherHelper {
    private static final String KEY_NAME = "fingerprint_key";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Must match the block mode and padding the key is generated with below, or cipher init
     * rejects the key.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    /**
     * Created lazily, without locking.
     */
    private static CipherHelper instance;
    /**
     * Only where no AndroidKeyStore provider exists (a JVM host, never a device): a key kept in memory.
     */
    private SecretKey memoryKey;

    public static CipherHelper getInstance() {
        if (instance == null) {
            instance = new CipherHelper();
        }
        return instance;
    }

    /**
     * 创建密钥，recreate 为 true 时先删除旧密钥
     */
    public boolean createKey(Context context, boolean recreate) {
        try {
            KeyStore keyStore = loadKeyStore();
            if (keyStore == null) {
                if (recreate || memoryKey == null) {
                    memoryKey = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES).generateKey();
                }
                return true;
            }
            // With recreate the old entry is removed first; otherwise an existing key is kept and
            // reported as success.
            if (recreate) {
                keyStore.deleteEntry(KEY_NAME);
            } else if (keyStore.containsAlias(KEY_NAME)) {
                return true;
            }
            // The key can only be used after the user has authenticated, which ties the cipher to
            // a fingerprint success.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true);
            // From Android N on, enrolling a new fingerprint makes the key permanently invalid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
            return true;
        } catch (Exception e) {
            // Any failure gives false; createCipher does not check the result, so a missing key
            // shows up as an exception from init.
            return false;
        }
    }

    /**
     * 指纹识别用的 Cipher；指纹库变化后密钥失效，init 抛出 KeyPermanentlyInvalidatedException
     */
    public Cipher createCipher(Context context) throws Exception {
        createKey(context, false);
        KeyStore keyStore = loadKeyStore();
        SecretKey key = keyStore == null ? memoryKey : (SecretKey) keyStore.getKey(KEY_NAME, null);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // In encrypt mode init picks a random IV; an invalidated key throws
        // KeyPermanentlyInvalidatedException here.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher;
    }

    private KeyStore loadKeyStore() throws Exception {
        KeyStore keyStore;
        try {
            // Without this provider the callers fall back to memoryKey; load(null) must come
            // before any entry is read.
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        } catch (KeyStoreException e) {
            return null;
        }
        keyStore.load(null);
        return keyStore;
    }
}
