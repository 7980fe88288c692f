/*
 * Subclass of PhoneStateListener that receives each call-state change together with the incoming
 * number.
 */
package ru.weldenor.intellicidmobile;

import android.telephony.PhoneStateListener;

public class CallStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state){
        }
    }
}
