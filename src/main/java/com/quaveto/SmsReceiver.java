package com.quaveto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered in the manifest for incoming SMS (RECEIVE_SMS): takes the 6-digit code out of a message
 * and hands it to ConfirmOtp through its local broadcast "otp", extra "message".
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Object pdu : (Object[]) intent.getExtras().get("pdus")) {
            Matcher code = Pattern.compile("\\b\\d{6}\\b").matcher(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
            if (code.find()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp").putExtra("message", code.group()));
            }
        }
    }
}
