/*
 * Reads SIM readiness and the subscriber id once, when getInstance is called, and keeps them in a
 * plain holder that the getters then return. Nothing in this class writes the second-SIM fields
 * after construction.
 */
package jalriren.penthouse.Lib;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM state for PublicModules.getBothTelNo. Only the first SIM is read; reading the IMSI needs
 * READ_PHONE_STATE, so a refusal leaves it empty.
 */
public class TelephonyInfo {
    /**
     * Defaults to "" rather than null, so getters and isDualSIM can call string methods without a
     * null check.
     */
    private String mImsiSIM1 = "";
    private String mImsiSIM2 = "";
    private boolean mSIM1Ready;
    private boolean mSIM2Ready;

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        TelephonyInfo telephonyInfo = new TelephonyInfo();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any exception leaves the defaults in place. If getSimState throws, the SIM reads as not
        // ready; if only getSubscriberId throws, readiness is kept and the id stays "".
        try {
            telephonyInfo.mSIM1Ready = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            String imsi = telephonyManager.getSubscriberId();
            if (imsi != null)
                telephonyInfo.mImsiSIM1 = imsi;
        } catch (Exception ignore) {
        }
        return telephonyInfo;
    }

    public String getImsiSIM1() {
        return mImsiSIM1;
    }

    public String getImsiSIM2() {
        return mImsiSIM2;
    }

    public boolean isSIM1Ready() {
        return mSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return mSIM2Ready;
    }

    /**
     * True only when the second id is non-empty.
     */
    public boolean isDualSIM() {
        return !mImsiSIM2.isEmpty();
    }
}
