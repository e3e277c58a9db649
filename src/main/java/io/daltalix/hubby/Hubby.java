package io.daltalix.hubby;

import android.content.Context;
import android.os.Build;

import io.daltalix.hubby.internal.BlueToothAdapter;
import io.daltalix.hubby.internal.DaltalixConnectivityManager;

import java.util.HashMap;
import java.util.List;

/**
 * Static entry point to the native library. Call initialize() once, then pair each start() with a
 * stop().
 */
public class Hubby {
    public enum Config {
        HUB_ID,
        SERVICE,
        OTA_WORKING_PATH,
        PROFILE_PATH,
        LOG_LEVEL
    }
    // Wifi setup state attribute id
    static public int WIFI_SETUP_STATE_ATTRIBUTE = 0xFDEF;

    private final Context mContext;
    private final BlueToothAdapter mBlueToothAdapter;
    private final DaltalixConnectivityManager mDaltalixConnectivityManager;
    private static Hubby sMe;
    private static boolean sStarted;

    static {
        // The native library is not loaded when the manufacturer is "unknown"
        if (!Build.MANUFACTURER.equals("unknown")) {
            System.loadLibrary("hubby");
        }
    }

    // Initialize hubby
    static public void initialize(Context context) {
        // sMe is never reset, so a second call throws even after stop().
        if (sMe != null) {
            throw new IllegalStateException("hubby already initialized!");
        }

        sMe = new Hubby(context);
    }

    private Hubby(Context context){
        mContext = context;
        mBlueToothAdapter = new BlueToothAdapter(context);
        mDaltalixConnectivityManager = new DaltalixConnectivityManager(context);
        sStarted = false;
    }

    /**
     *
     * - Start hubby.
     *
     * @param configs            configuration values keyed by Config
     * @param primaryAccount     the primary account
     * @param initCallback       InitCallback callback when initialization is finished
     * @param otaCallback        OtaCallback callback to report OTA progress
     */
   static public void start(HashMap<Config, String>configs, Account primaryAccount, final InitCallback initCallback, final OtaCallback otaCallback ) {
       // initialize() must come before start().
       if (sMe == null) {
           throw new IllegalStateException("hubby not initialized!");
       }

       if (sStarted) {
           throw new IllegalStateException("hubby already started!");
       }
       // Set before the native thread runs, so a second start() throws even while native start is
       // still pending.
       sStarted = true;

       // Runs on the caller's thread, before native start begins.
       sMe.mBlueToothAdapter.start();

       // The native start runs on its own thread
       new Thread(new Runnable() {
           @Override
           public void run() {
               // configs is read on the new thread, so the caller must not modify it after
               // start().
               String[] keys = new String[configs.size()];
               int i = 0;
               for (Config config: configs.keySet()) {
                   // Config does not override toString(), so each key is the constant's name, such
                   // as "HUB_ID".
                   keys[i] = config.toString();
                   i++;
               }
               // For an unmodified HashMap, keySet() and values() iterate in the same order, so
               // keys[i] pairs with values[i].
               String[] values = configs.values().toArray(new String[configs.size()]);
               // primaryAccount must be non-null, and it must stay reachable while native code
               // holds its pointer.
               nativeStart(keys, values, primaryAccount.mNativePtr, initCallback, otaCallback);
           }
       }, "hubby main").start();
   }

    /*!
     * \brief Add an Account
     *
     * \param account the account whose native pointer is passed on
     */
    static public void addAccount(Account account) {
        // Only the native pointer is passed. The Account must stay reachable, because its
        // finalize() frees that pointer.
        nativeAddAccount(account.mNativePtr);
    }

    /*!
     * \brief Update an Account
     *
     * \param account the account whose native pointer is passed on
     * \return the result of the native update
     */
    static public boolean updateAccount(Account account) {
        return nativeUpdateAccount(account.mNativePtr);
    }

    /*!
     * \brief Remove an Account from the hubby system
     *
     * \param accountId String userID
     * \return the result of the native removal
     */
    static public boolean removeAccount(String accountId) {
        // Takes an id string, unlike addAccount and updateAccount, which take an Account.
        return nativeRemoveAccount(accountId);
    }

    /*!
     * \brief Stop Hubby
     */
    static public void stop() {
        // Throws unless start() ran. After stop(), start() may be called again without a new
        // initialize().
        if (!sStarted) {
            throw new IllegalStateException("hubby not started!");
        }
        sStarted = false;
        sMe.mBlueToothAdapter.stop();
        nativeStop();
    }

    /**
     *
     * \brief Request the wifi ssid list from a hub or wifi module
     *
     * \param accountId: The account id of the hub or module that will scan for the wifi ssid list
     * \param callback:  Is notified of the process
     */
    static public void getWifiSSIDListFromHub(String accountId, SetupWifiCallback callback) {
        nativeGetWifiSSIDListFromHub(accountId, callback);
    }

    /**
     * \brief Cancels getting the wifi ssid list for the accountId
     *
     * \param accountId: An accountId of a device like a hub or module
     */
    static public void cancelGetWifiSSIDListFromHub(String accountId) {
        nativeCancelGetWifiSSIDListFromHub(accountId);
    }

    /**
     *
     * \brief Send wifi credentials to a hub or a wifi module
     *
     * @param accountId: The account id of the hub or module that receives the credentials
     * @param ssid:      The ssid of the wifi network to be joined
     * @param passwd:    The password of the wifi network to be joined
     * @param callback:  Is notified of the process
     */
    static public void sendWifiCredentialToHub(String accountId, String ssid, String passwd, SetupWifiCallback callback) {
        nativeSendWifiCredentialToHub(accountId, ssid, passwd, callback);
    }

    /**
     * \brief Cancels sending wifi credentials for the accountId
     *
     * \param accountId: An accountId of a device like a hub or module
     */
    static public void cancelSendWifiCredentialToHub(String accountId) {
        nativeCancelSendWifiCredentialToHub(accountId);
    }

    /**
     * \brief Notify Hubby of the viewing state of the hub page
     *
     * \param accountId: A proxy hub accountId
     * \param isViewing: True if the hub page is in the current view or not
     */
    static public void localViewingStateChange(String accountId, boolean isViewing) {
        nativeLocalViewingStateChange(accountId, isViewing);
    }

    /**
     * \brief Converts wifi rssi to bars
     *
     * \param rssi: The received signal strength
     */
    static public int convertRSSIToBars(int rssi) {
        return nativeConvertRSSIToBars(rssi);
    }

    static private native void nativeAddAccount(long nativePtr);
    static private native boolean nativeUpdateAccount(long nativePtr);

    static private native boolean nativeRemoveAccount(String accountId);
    static private native void nativeStart(String[] configKeys , String[] configValues, long primaryAccountPtr, InitCallback initCallback, OtaCallback otaCallback);
    static private native void nativeStop();

    static private native void nativeGetWifiSSIDListFromHub(String accountId, SetupWifiCallback callback);
    static private native void nativeCancelGetWifiSSIDListFromHub(String accountId);
    static private native void nativeSendWifiCredentialToHub(String accountId, String ssid, String passwd, SetupWifiCallback callback);
    static private native void nativeCancelSendWifiCredentialToHub(String accountId);

    static private native void nativeLocalViewingStateChange(String accountId, boolean isViewing);

    static private native List<WifiSSIDEntry> nativeParseWifiList(String data);
    static private native int nativeConvertRSSIToBars(int rssi);
}
