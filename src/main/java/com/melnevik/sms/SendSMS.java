/*
 * Builds SMS commands prefixed with "#" and a password. They are sent either through the system
 * messaging app (send) or directly through SmsManager (sendTo).
 */
package com.melnevik.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

public class SendSMS {
	String name;
	String number;
	String password;
	Context context;
	
	public static final String ACTION_SMS_SEND = "ACTION_SMS_SEND";
	public static final String ACTION_SMS_DELIVERY = "ACTION_SMS_DELIVERY";
	
	public SendSMS(Context context, String name, String number, String password) {
		this.context = context;
		this.name = name;
		this.number = number;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
	
	public String getPassword() {
		return password;
	}
	
	/**
	 * With password "p" and message "m", the text becomes "#pm". This only opens the messaging app
	 * with the text filled in, and it returns true in every case.
	 */
	public boolean send(String message) {
		message = "#" + password + message;
		doSendSMSTo(context, number, message);
		return true;
	}

	/**
	 * Sends with no user step. The two PendingIntents broadcast ACTION_SMS_SEND and
	 * ACTION_SMS_DELIVERY to any receivers registered for them. Returns false only if
	 * sendTextMessage throws.
	 */
	public static boolean sendTo(Context context, String destNumber,
			String password, String message) {
		message = "#" + password + message;
		
		SmsManager manager = SmsManager.getDefault();

		PendingIntent sendPI = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_SMS_SEND), 0);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_SMS_DELIVERY), 0);

		try {
			manager.sendTextMessage(destNumber, null, message, sendPI, deliveryPI);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
    }
	
	/**
	 * A number that fails isGlobalPhoneNumber is skipped without any notice.
	 */
	public void doSendSMSTo(Context context, String phoneNumber, String message) {  
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {  
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));  
            intent.putExtra("sms_body", message);  
            context.startActivity(intent);  
        }  
    }  
}
