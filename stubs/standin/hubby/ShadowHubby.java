// Stand-in for the hub's native library (libhubby, loaded by io.daltalix.hubby.Hubby with
// System.loadLibrary("hubby")) and for the air conditioner's Wi-Fi module it talks to over
// Bluetooth: a Robolectric shadow of Hubby's native calls, registered in robolectric.properties.
// Not the real library and not a real device.
package standin.hubby;

import android.app.ActivityThread;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import io.daltalix.hubby.Hubby;
import io.daltalix.hubby.InitCallback;
import io.daltalix.hubby.OtaCallback;
import io.daltalix.hubby.SetupWifiCallback;
import io.daltalix.hubby.WifiSSIDEntry;
import io.daltalix.hubby.internal.BlueToothAdapter;

/**
 * The hub library and the device behind it, as the app sees them through Hubby:
 *
 * <ul>
 * <li>nativeStart runs the hub on a "hubby main" thread: it reports initFinished and starts the
 * app's own Bluetooth scan (BlueToothAdapter.startScan, as the native library does through JNI);
 * nativeStop stops the scan. Accounts (ShadowAccount handles) are kept by id.
 * <li>The device is reached over Bluetooth: with the host's Bluetooth adapter off a request ends
 * with TIMED_OUT_NOT_AVAILABLE. Otherwise it reports START, AVAILABLE and CONNECTED (the Bluetooth
 * link), then answers.
 * <li>The Wi-Fi list: the networks the device sees ({@link #networks()}): HomeNetwork (-45 dBm,
 * secured, password {@link #HOME_PASSWORD}), Upstairs-5G (-63 dBm, secured, password
 * {@link #UPSTAIRS_PASSWORD}) and Guest (-81 dBm, open).
 * <li>Credentials: the device takes them (DONE), reports CONNECTING in its Wi-Fi setup state
 * attribute (Hubby.WIFI_SETUP_STATE_ATTRIBUTE, through the callback's writeAttribute), then joins
 * the network: an unknown name is SSID_NOT_FOUND, a secured network with another password than
 * its own is HANDSHAKE_FAILED. Once joined the device tells the cloud it is online
 * (POST {api}/v1/standin/devices/{deviceId}/wifi {"ssid", "rssi"}, no token; the API is the app's
 * pref_service_name when it is a URL): an answer 2xx is CONNECTED, anything else ECHO_FAILED.
 * <li>convertRSSIToBars: 3 bars from -60 dBm, 2 from -70, 1 from -80, else 0.
 * </ul>
 * Requests are answered on their own threads, a short step apart, and a cancel stops the answer.
 */
@Implements(Hubby.class)
public class ShadowHubby {

    private static final String TAG = "StandInHubby";

    public static final String HOME_SSID = "HomeNetwork";
    public static final String HOME_PASSWORD = "correct-horse-42";
    public static final String UPSTAIRS_SSID = "Upstairs-5G";
    public static final String UPSTAIRS_PASSWORD = "stairs-and-steps";
    public static final String GUEST_SSID = "Guest";

    /** The numbers of the device's Wi-Fi setup state attribute. */
    public static final int WIFI_CONNECTING = 1;
    public static final int WIFI_CONNECTED = 2;
    public static final int WIFI_HANDSHAKE_FAILED = 3;
    public static final int WIFI_SSID_NOT_FOUND = 5;
    public static final int WIFI_ECHO_FAILED = 6;

    /** Time between two reports of one request. */
    private static final long STEP_MILLIS = 40;

    /** A network the stand-in device sees. */
    public static class Network {
        public final String ssid;
        public final int rssi;
        /** Null for an open network. */
        public final String password;

        public Network(String ssid, int rssi, String password) {
            this.ssid = ssid;
            this.rssi = rssi;
            this.password = password;
        }

        boolean accepts(String given) {
            return password == null || password.equals(given);
        }
    }

    private static final Object lock = new Object();
    private static final List<Network> networks = new ArrayList<>();
    private static final Map<String, Long> accounts = new LinkedHashMap<>();
    private static final Set<String> cancelledLists = new HashSet<>();
    private static final Set<String> cancelledSends = new HashSet<>();
    private static final Map<String, String> joined = new HashMap<>();
    private static final Map<String, Boolean> viewing = new HashMap<>();
    private static Map<String, String> config = Collections.emptyMap();
    private static boolean started;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        synchronized (lock) {
            networks.clear();
            networks.add(new Network(HOME_SSID, -45, HOME_PASSWORD));
            networks.add(new Network(UPSTAIRS_SSID, -63, UPSTAIRS_PASSWORD));
            networks.add(new Network(GUEST_SSID, -81, null));
            accounts.clear();
            cancelledLists.clear();
            cancelledSends.clear();
            joined.clear();
            viewing.clear();
            config = Collections.emptyMap();
            started = false;
        }
    }

    // ---- what a test can look at ----

    public static List<Network> networks() {
        synchronized (lock) {
            return new ArrayList<>(networks);
        }
    }

    /** The network the device joined, or null. */
    public static String joinedNetwork(String deviceId) {
        synchronized (lock) {
            return joined.get(deviceId);
        }
    }

    public static boolean isStarted() {
        synchronized (lock) {
            return started;
        }
    }

    /** The hub's configuration of the last start (Hubby.Config names). */
    public static Map<String, String> config() {
        synchronized (lock) {
            return new HashMap<>(config);
        }
    }

    /** The ids of the accounts the hub has: the primary one first. */
    public static List<String> accountIds() {
        synchronized (lock) {
            return new ArrayList<>(accounts.keySet());
        }
    }

    public static Boolean isViewing(String accountId) {
        synchronized (lock) {
            return viewing.get(accountId);
        }
    }

    // ---- the hub ----

    @Implementation
    protected static void nativeStart(String[] configKeys, String[] configValues, long primaryAccountPtr,
                                      InitCallback initCallback, OtaCallback otaCallback) {
        Map<String, String> configs = new HashMap<>();
        for (int i = 0; i < configKeys.length; i++) {
            configs.put(configKeys[i], configValues[i]);
        }
        ShadowAccount.Handle primary = ShadowAccount.get(primaryAccountPtr);
        synchronized (lock) {
            config = configs;
            accounts.clear();
            if (primary != null) {
                accounts.put(primary.id, primaryAccountPtr);
            }
            started = true;
        }
        Log.i(TAG, "hub started as " + configs.get("HUB_ID") + " for " + (primary != null ? primary.id : null));
        initCallback.initFinished();
        onMainThread("startScan");
    }

    @Implementation
    protected static void nativeStop() {
        synchronized (lock) {
            started = false;
            accounts.clear();
        }
        Log.i(TAG, "hub stopped");
        onMainThread("stopScan");
    }

    @Implementation
    protected static void nativeAddAccount(long nativePtr) {
        ShadowAccount.Handle account = ShadowAccount.get(nativePtr);
        if (account != null) {
            synchronized (lock) {
                accounts.put(account.id, nativePtr);
            }
        }
    }

    @Implementation
    protected static boolean nativeUpdateAccount(long nativePtr) {
        ShadowAccount.Handle account = ShadowAccount.get(nativePtr);
        synchronized (lock) {
            if (account == null || !accounts.containsKey(account.id)) {
                return false;
            }
            accounts.put(account.id, nativePtr);
            return true;
        }
    }

    @Implementation
    protected static boolean nativeRemoveAccount(String accountId) {
        synchronized (lock) {
            return accounts.remove(accountId) != null;
        }
    }

    @Implementation
    protected static void nativeLocalViewingStateChange(String accountId, boolean isViewing) {
        synchronized (lock) {
            viewing.put(accountId, isViewing);
        }
    }

    @Implementation
    protected static int nativeConvertRSSIToBars(int rssi) {
        if (rssi >= -60) {
            return 3;
        } else if (rssi >= -70) {
            return 2;
        } else if (rssi >= -80) {
            return 1;
        }
        return 0;
    }

    // ---- the device's Wi-Fi module ----

    @Implementation
    protected static void nativeGetWifiSSIDListFromHub(final String accountId, final SetupWifiCallback callback) {
        synchronized (lock) {
            cancelledLists.remove(accountId);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!reachDevice(accountId, callback, cancelledLists)) {
                    return;
                }
                List<WifiSSIDEntry> entries = new ArrayList<>();
                for (Network network : networks()) {
                    entries.add(new WifiSSIDEntry(network.ssid, network.rssi, network.password != null,
                            network.ssid.equals(joinedNetwork(accountId))));
                }
                if (step(accountId, cancelledLists)) {
                    callback.wifiListResult(accountId, entries);
                }
            }
        }, "hubby wifi list").start();
    }

    @Implementation
    protected static void nativeCancelGetWifiSSIDListFromHub(String accountId) {
        synchronized (lock) {
            cancelledLists.add(accountId);
        }
    }

    @Implementation
    protected static void nativeSendWifiCredentialToHub(final String accountId, final String ssid, final String passwd,
                                                        final SetupWifiCallback callback) {
        synchronized (lock) {
            cancelledSends.remove(accountId);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!reachDevice(accountId, callback, cancelledSends)) {
                    return;
                }
                // The device has the credentials; the link closes while it joins the network.
                if (!step(accountId, cancelledSends)) {
                    return;
                }
                callback.setupState(accountId, SetupWifiCallback.SetupWifiState.DONE.getValue());
                reportWifiState(accountId, callback, WIFI_CONNECTING);

                Network network = find(ssid);
                int outcome;
                if (network == null) {
                    outcome = WIFI_SSID_NOT_FOUND;
                } else if (!network.accepts(passwd)) {
                    outcome = WIFI_HANDSHAKE_FAILED;
                } else {
                    synchronized (lock) {
                        joined.put(accountId, network.ssid);
                    }
                    outcome = tellCloud(accountId, network) ? WIFI_CONNECTED : WIFI_ECHO_FAILED;
                }
                sleep();
                reportWifiState(accountId, callback, outcome);
            }
        }, "hubby wifi setup").start();
    }

    @Implementation
    protected static void nativeCancelSendWifiCredentialToHub(String accountId) {
        synchronized (lock) {
            cancelledSends.add(accountId);
        }
    }

    /**
     * The Bluetooth link to the device: START, then AVAILABLE and CONNECTED when the adapter is on,
     * else TIMED_OUT_NOT_AVAILABLE. False when the request ended (or was cancelled).
     */
    private static boolean reachDevice(String accountId, SetupWifiCallback callback, Set<String> cancelled) {
        if (!step(accountId, cancelled)) {
            return false;
        }
        callback.setupState(accountId, SetupWifiCallback.SetupWifiState.START.getValue());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            sleep();
            callback.setupState(accountId, SetupWifiCallback.SetupWifiState.TIMED_OUT_NOT_AVAILABLE.getValue());
            return false;
        }
        if (!step(accountId, cancelled)) {
            return false;
        }
        callback.setupState(accountId, SetupWifiCallback.SetupWifiState.AVAILABLE.getValue());
        if (!step(accountId, cancelled)) {
            return false;
        }
        callback.setupState(accountId, SetupWifiCallback.SetupWifiState.CONNECTED.getValue());
        return true;
    }

    private static void reportWifiState(String accountId, SetupWifiCallback callback, int state) {
        Log.i(TAG, "device " + accountId + " Wi-Fi setup state " + state);
        callback.writeAttribute(accountId, Hubby.WIFI_SETUP_STATE_ATTRIBUTE, "integer", Integer.toString(state));
    }

    /**
     * The device's call to the cloud once it is on the network.
     */
    private static boolean tellCloud(String deviceId, Network network) {
        String api = PreferenceManager.getDefaultSharedPreferences(ActivityThread.currentApplication())
                .getString("pref_service_name", "");
        if (!api.toLowerCase().startsWith("http")) {
            Log.w(TAG, "no cloud to tell: pref_service_name is " + api);
            return false;
        }
        try {
            URL url = new URL(api.replaceAll("/+$", "") + "/v1/standin/devices/" + deviceId + "/wifi");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            byte[] body = ("{\"ssid\":\"" + network.ssid.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"rssi\":" + network.rssi + "}").getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            Log.i(TAG, "device " + deviceId + " told the cloud it is on " + network.ssid + ": " + code);
            return code / 100 == 2;
        } catch (IOException e) {
            Log.w(TAG, "device " + deviceId + " can't reach the cloud: " + e);
            return false;
        }
    }

    private static Network find(String ssid) {
        for (Network network : networks()) {
            if (network.ssid.equals(ssid)) {
                return network;
            }
        }
        return null;
    }

    /** Waits one step; false when the request was cancelled meanwhile. */
    private static boolean step(String accountId, Set<String> cancelled) {
        sleep();
        synchronized (lock) {
            return !cancelled.contains(accountId);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(STEP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs one of the app's BlueToothAdapter methods on the main thread, as the native library calls
     * them (they are private: native code reaches them through JNI).
     */
    private static void onMainThread(final String method) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BlueToothAdapter adapter = BlueToothAdapter.getInstance();
                if (adapter == null) {
                    return;
                }
                try {
                    Method m = BlueToothAdapter.class.getDeclaredMethod(method);
                    m.setAccessible(true);
                    m.invoke(adapter);
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG, "BlueToothAdapter." + method + ": " + e);
                }
            }
        });
    }
}
