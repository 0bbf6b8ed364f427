/*
 * Relays every broadcast it receives as a new broadcast with the action "INTERNET_CHANGED",
 * without the original intent's action or extras.
 */
package cz.dalnodex.iamdj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent("INTERNET_CHANGED"));
	}
}
