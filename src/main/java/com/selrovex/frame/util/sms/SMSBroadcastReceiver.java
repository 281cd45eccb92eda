/*
 * Pulls a six-digit verification code out of incoming SMS messages sent from one fixed sender
 * number and hands it to a registered callback. For each PDU in an SMS_RECEIVED broadcast it
 * builds an SmsMessage, checks the display address against SMS_NO, and runs a regex over the body.
 * Matching messages have their broadcast aborted whether or not a code was found. A listener must
 * be set through setOnReceiveSMSListener before a message arrives; otherwise the code is found but
 * not delivered.
 */
package com.selrovex.frame.util.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = SMSBroadcastReceiver.class.getSimpleName();
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Compared for exact equality with the sender's display address; no other sender is processed.
     */
    private static final String SMS_NO = "1069000000000000";

    /**
     * May stay null, in which case a matched code is logged but not passed on.
     */
    private OnReceiveSMSListener mOnReceiveSMSListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            Object[] pdus = null;
            if (intent.getExtras() != null) {
                // The "pdus" extra is cast to an array of raw PDUs, each later cast to byte[]; a
                // missing extra leaves pdus null and skips all work.
                pdus = (Object[]) intent.getExtras().get("pdus");
            }
            if (pdus != null) {

                int length = pdus.length;

                for (int i = 0; i < length; i++) {
                    Object pdu = pdus[i];
                    SmsMessage smsMessage;
                    // From API 23 the two-argument createFromPdu is used with the broadcast's
                    // "format" extra; older releases fall back to the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = intent.getStringExtra("format");
                        Log.d("sms", format);
                        smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
                    } else {
                        smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    }
                    String disAddress = smsMessage.getDisplayOriginatingAddress();
                    Log.d(TAG, disAddress + "");
                    String disBody = smsMessage.getDisplayMessageBody();
                    String address = smsMessage.getOriginatingAddress();

                    Log.d(TAG, "disAddress:" + disAddress);
                    Log.d(TAG, "address:" + address);

                    // Uses the display address, not the raw originating address, for the sender
                    // check.
                    if (SMS_NO.equals(disAddress)) {
                        // Finds the first run of six digits anywhere in the body: "code 123456,
                        // valid 5 min" yields "123456", and "1234567" also yields "123456".
                        String patternNumber = "(\\d{6})";
                        Pattern p = Pattern.compile(patternNumber);
                        Matcher m = p.matcher(disBody);
                        String code;
                        if (m.find()) {
                            code = m.group();
                            Log.d(TAG, "code received");
                            if (mOnReceiveSMSListener != null) {
                                mOnReceiveSMSListener.onReceived(code);
                            }
                        }
                        // Runs for every message from the matching sender, even when no six digits
                        // were found, so lower-priority receivers of an ordered broadcast do not
                        // get it.
                        abortBroadcast();
                    }
                }
            }
        }
    }

    public void setOnReceiveSMSListener(OnReceiveSMSListener listener) {
        mOnReceiveSMSListener = listener;
    }

    /**
     * Receives only the extracted six-digit code, never the full message body.
     */
    public interface OnReceiveSMSListener {
        void onReceived(String message);
    }
}
