/*
 * Connects Android Bluetooth LE to a native library: it runs a repeating scan, forwards connect,
 * read, write and notify requests to a bound BluetoothLeService, and passes service callbacks back
 * to native code. Scan results go to ScanCallbackHandler on the single-thread executor, which asks
 * native whether to keep each device. Service discovery fills a per-address GattContainer that
 * maps native attribute ids to GATT characteristics; read, write and setNotify use it one way, and
 * the data callbacks map characteristic UUIDs back to ids. Every service operation returns a
 * failure code until onServiceConnected has stored the service, and read, write and setNotify
 * return -2 until discovery has filled a container for that address.
 */
package io.daltalix.hubby.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BlueToothAdapter {

    private static final String TAG = "HubbyJava";

    /**
     * Parses one advertisement off the scan callback thread, so the native check and the mDevices
     * update all run on the executor, one record at a time.
     */
    class ScanCallbackHandler implements Runnable {

        public ScanCallbackHandler(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mDevice = device;
            mRssi = rssi;
            mScanRecord = scanRecord;
        }

        @Override
        public void run() {
            // Records still queued on the executor after stopScan are dropped here, so native
            // never sees results that arrive after scanning was turned off.
            if (!mKeepScanning.get()) {
                Log.i(TAG, "ScanCallbackHandler::run(): but scan stopped");
                return;
            }
            // Get the AD types...
            for (int i = 0; i < mScanRecord.length; ) {
                // The record is a run of AD structures, each a length byte followed by that many
                // bytes: a type byte, then data. For example, bytes 05 FF a b c d give length 5; i
                // moves to 1, where the type is; the data is copied from 2 up to but not including
                // 6 (4 bytes); and i += 5 lands on 6, the next length byte.
                int length = mScanRecord[i++] & 0xff;
                // A zero length marks the end of the meaningful data; the rest of the buffer is
                // padding.
                if (length == 0) break;
                // length counts the type byte too, so it must fit in the bytes left after the
                // length byte, or the copy below would read past the record.
                if (length > mScanRecord.length - i) break;

                // The byte is sign-extended, so 0xff becomes -1; the (byte) 0xff cast below also
                // gives -1, which is why the comparison matches.
                int type = mScanRecord[i];
                if (type == 0) break;

                if ((byte) 0xff == type) { // AD type 0xff: manufacturer specific data
                    // Get the AD record bytes without the length and type...
                    byte[] advRecord = Arrays.copyOfRange(mScanRecord, i + 1, i + length);

                    // Native lib will parse data and tell us back to add the device if it fits
                    if (nativeNewScanRecord(mDevice.getAddress(), mRssi, advRecord)) {
                        // Add the device if it is not known yet
                        if (!mDevices.containsKey(mDevice.getAddress())) {
                            // Only the first BluetoothDevice seen for an address is stored.
                            // mDevices is a plain HashMap, and it is written only here, on the
                            // single executor thread.
                            mDevices.put(mDevice.getAddress(), mDevice);
                        }
                    }
                }
                // Skips the type byte and the data, because the length byte was already consumed
                // by the post-increment above.
                i += length;
            }
        }

        private final BluetoothDevice mDevice;
        private final int mRssi;
        private final byte[] mScanRecord;
    };

    /**
     * Pairs a characteristic with its service and characteristic UUIDs. The property bits are read
     * once, here; read and write check these cached bits, while setNotify asks the characteristic
     * again.
     */
    class CharacteristicContainer {
        public final BluetoothGattCharacteristic mGattCharacteristic;
        public final int mCharacteristicProps;

        public final UUID mServiceUUID;
        public final UUID mCharacteristicUUID;

        public CharacteristicContainer(UUID serviceUUID, UUID characteristicUUID, BluetoothGattCharacteristic gattCharacteristic) {
            mGattCharacteristic = gattCharacteristic;
            mServiceUUID = serviceUUID;
            mCharacteristicUUID = characteristicUUID;
            mCharacteristicProps = mGattCharacteristic.getProperties();
        }
    }

    /**
     * Holds one device's discovered characteristics. mAttributes keeps the first characteristic
     * found for each attribute id. mAttributesCollisions is filled only when a second
     * characteristic maps to the same id, and its list then holds all of them, the first one
     * included. mGattCharacteristicToAttribute maps a characteristic UUID back to its id for the
     * data callbacks.
     */
    class GattContainer {
        public ConcurrentHashMap<Integer, CharacteristicContainer> mAttributes = new ConcurrentHashMap<>();
        public ConcurrentHashMap<UUID, Integer> mGattCharacteristicToAttribute = new ConcurrentHashMap<>();
        public ConcurrentHashMap<Integer, List<CharacteristicContainer>> mAttributesCollisions = new ConcurrentHashMap<>();
    }

    /**
     * The context must provide the Bluetooth system service. Native is initialised last, after the
     * scan objects are set up, and only then does getInstance return this adapter.
     */
    public BlueToothAdapter(Context activityContext) {
        mContext = activityContext;
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // The binding is asynchronous: mBluetoothLeService stays null until onServiceConnected
        // runs, so connect and the other service calls fail until then.
        mContext.bindService(new Intent(mContext, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // Scan start and stop steps are posted to the main looper, so scanRunnable always runs on
        // the main thread.
        mScanHandler = new Handler(Looper.getMainLooper());

        // The scanner API exists from API 21 on. Below that, scanRunnable and stopScan use the
        // adapter's startLeScan and stopLeScan with mLeScanCallback instead.
        if (Build.VERSION.SDK_INT >= 21) {
            mScanner = mBluetoothAdapter.getBluetoothLeScanner();

            if (Build.VERSION.SDK_INT >= 23) {
                // Match count and match mode can only be set from API 23 on. A report delay of 0
                // asks for each result at once rather than in batches.
                mScanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(0)
                        .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                        .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                        .build();
            } else {
                mScanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(0)
                        .build();
            }

            mLeScannerCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Batches are handled the same way as single results: each entry becomes its
                    // own ScanCallbackHandler task.
                    super.onBatchScanResults(results);
                    for (final ScanResult result : results) {
                        mThreadPool.submit(new ScanCallbackHandler(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes()));
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.i(TAG, "ScanCallback::onScanFailed(" + errorCode + ")");
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // Only the device, the RSSI and the raw record bytes are handed to the
                    // executor, so the callback thread returns at once.
                    mThreadPool.submit(new ScanCallbackHandler(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes()));
                }
            };
        }

        // Native is told about this instance before sInstance is set, so a native call to
        // getInstance made during nativeInit would still see the previous value.
        nativeInit(this);
        sInstance = this;
    }

    /**
     * Returns the most recently built adapter, or null if none has been built yet.
     */
    public static BlueToothAdapter getInstance() {
        return sInstance;
    }

    // Classic Bluetooth
    private final Context mContext;
    private final BluetoothAdapter mBluetoothAdapter;

    // mDevices - devices found by the periodic scan, keyed by address
    private Map<String, BluetoothDevice> mDevices =  new HashMap<>();

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; each service method checks
     * it for null before using it.
     */
    private BluetoothLeService mBluetoothLeService = null;

    // Per-address GATT characteristics, keyed by attribute id
    private Map<String, GattContainer> mDeviceGattCharacteristics = new ConcurrentHashMap<>();

    /**
     * Addresses in this set have per-attribute and finished discovery reports held back in
     * findDaltalixCharacteristics; deviceServicesDiscovered then removes the address and reports
     * the connection instead.
     */
    private Set<String> mConnectedAddressesWaitingForDiscovery = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private List<ScanFilter> mScanFilters;
    private BluetoothLeScanner mScanner;
    private ScanSettings mScanSettings;

    /**
     * A single thread runs every scan record and service callback in the order submitted, so
     * native calls from this class are never made at the same time.
     */
    private final ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Maps "address:descriptorUUID" to the attribute id whose set-notify is pending;
     * deviceSetNotifyFinished uses it to report the result under the right id. Every key uses the
     * same descriptor UUID, so there is one key per address, and a second pending request replaces
     * the id of the first.
     */
    private Map<String, Integer> mSetNotifyWaiters = new ConcurrentHashMap<String, Integer>();

    /**** SCANNING ****/

    private Handler mScanHandler;
    /**
     * True while the scanner is believed to be running; scanRunnable reads it to choose between
     * starting and stopping, then flips it.
     */
    private boolean mIsScanning = false;
    private AtomicBoolean mKeepScanning = new AtomicBoolean(false);

    // Scan intervals configuration
    private static final int SCAN_INTERVAL_MS = 6000;
    /**
     * Together these give a cycle of 6000 ms of scanning, then a 100 ms pause before the next scan
     * starts.
     */
    private static final int STOP_SCAN_INTERVAL_MS = 100;

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // Assert that we're still getting requests to start or stop the scan...
            // If mKeepScanning is turned off we should ensure we stop scanning.
            if (!mKeepScanning.get()) {
                Log.i(TAG, "scanRunnable:run(): but scanning stopped, make sure we stop the scan");
                // Forcing true sends this run down the stop branch; the flip below then leaves it
                // false, and no new run is scheduled.
                mIsScanning = true;
            }
            try {
                // Kick off a new scan.
                if (Build.VERSION.SDK_INT < 21) {
                    Log.i(TAG, "pre lollipop BLE scan");
                    if (mIsScanning) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    } else {
                        if (!mBluetoothAdapter.startLeScan(mLeScanCallback)) {
                            Log.e(TAG, "scanRunnable: error starting le scan!!!");
                        }
                    }
                } else {
                    Log.i(TAG, "post lollipop BLE scanner " + mScanner);
                    if (mScanner == null) {
                        // The scanner can be null when the constructor ran with Bluetooth off, so
                        // it is fetched again on each run until one is available.
                        mScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    }

                    if (mScanner != null) {
                        if (mIsScanning) {
                            mScanner.stopScan(mLeScannerCallback);
                        } else {
                            // mScanFilters is passed as it is; a null list means the scan returns
                            // every advertiser.
                            mScanner.startScan(mScanFilters, mScanSettings, mLeScannerCallback);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "scanRunnable: exception encountered " + e);
            }
            // The flag flips even if the start or stop call threw, so the cycle keeps alternating
            // instead of repeating the failed step.
            mIsScanning = !mIsScanning;

            Log.d(TAG, "scanRunnable - " + (mIsScanning ? "scanning" : "stop scanning"));

            // Reschedule the next start or stop while scanning is still requested
            if (mKeepScanning.get()) {
                // After a start, mIsScanning is true and the stop is posted 6000 ms later. After a
                // stop it is false, and the next start comes 100 ms later.
                mScanHandler.postDelayed(this, mIsScanning ? SCAN_INTERVAL_MS : STOP_SCAN_INTERVAL_MS);
            }
        }
    };

    /**
     * Returns the service's result, or false if the service is not bound yet.
     */
    private synchronized boolean connect(String address) {
        if (mBluetoothLeService != null) {
            return mBluetoothLeService.connect(address);
        }
        Log.w(TAG, "BlueToothAdapter::connect(" + address + "): bluetooth service not connected yet...");
        return false;
    }

    /**
     * Returns the service's result, or -1 if the service is not bound yet.
     */
    private synchronized int disconnect(String address)  {
        if (mBluetoothLeService != null) {
            return mBluetoothLeService.disconnect(address);
        }
        Log.i(TAG, "BlueToothAdapter::disconnect(" + address + "): bluetooth service not connected yet...");
        return -1;
    }

    private synchronized int cancelConnect(String address) {
        if (mBluetoothLeService != null) {
            return mBluetoothLeService.cancelConnect(address);
        }
        Log.w(TAG, "BlueToothAdapter::cancelConnect(" + address + "): bluetooth service not connected yet...");
        return -1;
    }

    /**
     * Calling this while scanning is already requested does nothing, so the runnable is never
     * posted twice. The first run starts the scan, because mIsScanning is false.
     */
    private void startScan() {
        if (!mKeepScanning.get()) {
            Log.i(TAG, "startScan()");

            mKeepScanning.set(true);
            mScanHandler.post(scanRunnable);
        }
    }

    private void stopScan() {
        if (mKeepScanning.get()) {
            Log.i(TAG, "stopScan()");

            // Cleared first so a running scanRunnable does not reschedule itself; a pending run is
            // removed, and the scanner is stopped directly below.
            mKeepScanning.set(false);
            // Any pending run is removed, so no later start can follow this stop.
            mScanHandler.removeCallbacks(scanRunnable);
            // Reset so that the next startScan begins with a start step, not a stop step.
            mIsScanning = false;
            try {
                if (Build.VERSION.SDK_INT < 21) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                } else {
                    if (mScanner != null) {
                        // ensure Bluetooth is enabled
                        if (mBluetoothAdapter.isEnabled()) {
                            mScanner.stopScan(mLeScannerCallback);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "stopScan(): exception ", e);
            }
        }
    }

    /**** BLUETOOTH CLIENT LIB CALLBACKS ****/

    private synchronized int discoverServices(String address) {
        if (mBluetoothLeService != null) {
            return mBluetoothLeService.discoverServices(address);
        }
        Log.i(TAG, "BlueToothAdapter::discoverServices(" + address + "): bluetooth service not connected yet...");
        return -1;
    }

    /**
     * Runs on the executor under the adapter lock, so this report is ordered after any discovery
     * or data callbacks submitted before it.
     */
    public void deviceConnected(String address, boolean success) {

        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (BlueToothAdapter.this) {
                    nativeDeviceConnected(address, success);
                }
            }
        });
    }

    /**
     * Dropping the address's container makes later read, write and setNotify calls for it return
     * -2, and the data callbacks can no longer map a UUID to an id.
     */
    public void deviceDisconnected(final String address, final boolean server, final int reason) {

        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (BlueToothAdapter.this) {
                    mDeviceGattCharacteristics.remove(address);
                    nativeOnDisconnect(address, server, reason);
                }
            }
        });
    }

    /**
     * Builds or extends the address's GattContainer from the discovered services. Only services
     * whose upper-case UUID string is known to either lookup are walked. Unless the address is
     * waiting for discovery, each matched characteristic is reported to native with its
     * properties, followed by a finished report. A null service list skips all of it, the finished
     * report too.
     */
    private void findDaltalixCharacteristics(List<BluetoothGattService> gattServices, String address) {
        if (gattServices != null) {
            // An existing container is kept, so a second discovery on the same address adds to the
            // maps already there instead of replacing them.
            if (!mDeviceGattCharacteristics.containsKey(address)) {
                mDeviceGattCharacteristics.put(address, new GattContainer());
            }

            for (BluetoothGattService gattService : gattServices) {
                // Look for service uuid
                String serviceUuid = gattService.getUuid().toString().toUpperCase();
                Log.d(TAG, "Service uuid: " + serviceUuid);
                // Only services matched by the daltalix or OTA lookup are walked, using the
                // upper-case UUID string. A characteristic is tried against daltalix ids first and
                // against OTA ids only if that returned -1.
                if ((nativeIsDaltalixId(serviceUuid) != -1) || (nativeIsOtaId(serviceUuid) != -1)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            gattService.getCharacteristics();
                    // Looks for kAttribute uuid
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        String characteristicUuid = gattCharacteristic.getUuid().toString().toUpperCase();
                        Log.d(TAG, "Characteristic uuid: " + characteristicUuid);

                        // The daltalix lookup wins: the OTA lookup is used only for a
                        // characteristic the daltalix lookup does not know.
                        int attributeId = nativeIsDaltalixId(characteristicUuid);
                        if (-1 == attributeId) {
                            attributeId = nativeIsOtaId(characteristicUuid);
                        }

                        if (-1 != attributeId) {
                            // Create a container object that represents the actual Gatt representation
                            // key it by the kAttribute so that we can access it easily later on
                            if (mDeviceGattCharacteristics.get(address).mAttributes.containsKey(attributeId)) {

                                // For example, if characteristic A gives id 7, mAttributes holds
                                // {7: A}. When B also gives 7, the collision list for 7 becomes
                                // [A, B], and mAttributes still holds A.
                                Log.i(TAG, "attributeId " + attributeId + " collision, storing in a list...");
                                // Add a collision list for this attributeId
                                if (!mDeviceGattCharacteristics.get(address).mAttributesCollisions.containsKey(attributeId)) {
                                    // The list is created with the first entry from mAttributes
                                    // already in it, so the list alone lists every characteristic
                                    // for this id.
                                    mDeviceGattCharacteristics.get(address).mAttributesCollisions.put(attributeId, new ArrayList<CharacteristicContainer>());
                                    mDeviceGattCharacteristics.get(address).mAttributesCollisions.get(attributeId).add(
                                            mDeviceGattCharacteristics.get(address).mAttributes.get(attributeId));
                                }

                                mDeviceGattCharacteristics.get(address).mAttributesCollisions.get(attributeId)
                                        .add(new CharacteristicContainer(gattService.getUuid(), gattCharacteristic.getUuid(), gattCharacteristic));

                            } else {
                                mDeviceGattCharacteristics.get(address).mAttributes.put(
                                        attributeId, new CharacteristicContainer(gattService.getUuid(), gattCharacteristic.getUuid(), gattCharacteristic));
                            }

                            // Stored for every match, collisions included; a UUID seen again maps
                            // to the latest id, and the data callbacks use this map to find the
                            // id.
                            mDeviceGattCharacteristics.get(address).mGattCharacteristicToAttribute
                                    .put(gattCharacteristic.getUuid(), attributeId);

                            Log.d(TAG, "findDaltalixCharacteristics(" + address + "): found attribute " +
                                    attributeId + " gattCharacteristic " +
                                    gattCharacteristic.getProperties());
                            // Report each found attribute to native unless the discovery was triggered by us
                            if (!mConnectedAddressesWaitingForDiscovery.contains(address)) {
                                Log.d(TAG, "findDaltalixCharacteristics(): discovery triggered outside us");
                                // Properties are sent in the library's bit layout, converted by
                                // convertToCharacteristicProperty.
                                nativeOnDiscovery(address, attributeId, convertToCharacteristicProperty(gattCharacteristic.getProperties()), false);
                            } else {
                                Log.d(TAG, "findDaltalixCharacteristics(): discovery triggered by us");
                            }
                        }
                    }
                }
            }

            if (!mConnectedAddressesWaitingForDiscovery.contains(address)) {
                // id 0 and properties 0 with finished set to true tell native that all attributes
                // for this address have been reported.
                nativeOnDiscovery(address, 0, 0, true);
            }
        }
    }

    /**
     * Maps Android property flags to native bits. The chosen bits equal the Android constants 0x01
     * through 0x80, so the result is the input limited to those eight flags. For example, READ |
     * NOTIFY (0x02 | 0x10) gives 2 | 16 = 18.
     */
    private static int convertToCharacteristicProperty(int property) {
        int result = 0;

        if ((property & BluetoothGattCharacteristic.PROPERTY_BROADCAST) == BluetoothGattCharacteristic.PROPERTY_BROADCAST) {
            result |= 1;
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ) {
            result |= (1 << 1);
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) {
            result |= (1 << 2);
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
            result |= (1 << 3);
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
            result |= (1 << 4);
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
            result |= (1 << 5);
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) == BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) {
            result |= (1 << 6);
        }
        if ((property & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) == BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) {
            result |= (1 << 7);
        }

        return result;
    }

    /**
     * Runs on the executor under the adapter lock. For an address that is waiting, the
     * characteristics are stored first, and only then is the connection reported, so native can
     * use read and write as soon as it hears of the connection.
     */
    public void deviceServicesDiscovered(final String address) {

        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (BlueToothAdapter.this) {
                    // This uses mBluetoothLeService without a null check; a null service list
                    // makes findDaltalixCharacteristics do nothing at all.
                    List<BluetoothGattService> gattServices = mBluetoothLeService.getSupportedGattServices(address);

                    findDaltalixCharacteristics(gattServices, address);

                    // For an address waiting for discovery, findDaltalixCharacteristics sent nothing;
                    // the connect is reported to native only now, after the characteristics are
                    // stored.
                    if (mConnectedAddressesWaitingForDiscovery.contains(address)) {
                        Log.i(TAG, "services discovered after connect for address " + address);
                        mConnectedAddressesWaitingForDiscovery.remove(address);
                        nativeDeviceConnected(address, true);
                    }
                }
            }
        });
    }

    public void deviceDataAvailable(final String address,
                                    final java.util.UUID gattUUID,
                                    final byte[] rawData,
                                    final boolean notification,
                                    final boolean success) {
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (BlueToothAdapter.this) {
                    // The incoming characteristic UUID is turned back into the attribute id native
                    // knows, using the map filled during discovery.
                    int attributeId = mDeviceGattCharacteristics.get(address).mGattCharacteristicToAttribute.get(gattUUID);
                    Log.d(TAG, "DataAvailable - address: " + address + " gatt char " + gattUUID + " data length " + rawData.length + " notification " + notification);
                    // Notifications carry no success flag to native; reads pass the service's
                    // success flag through.
                    if (notification) {
                        nativeOnNotification(address, attributeId, rawData);
                    } else {
                        nativeOnRead(address, attributeId, rawData, success);
                    }
                }
            }
        });
    }

    public void deviceDataWritten(final String address, final java.util.UUID gattUUID, final boolean success) {
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (BlueToothAdapter.this) {
                    Log.d(TAG, "DataWritten - address: " + address + " gatt char " + gattUUID);
                    // The same UUID-to-id lookup as deviceDataAvailable, so a write is reported
                    // under the attribute id that setNotify, read and write use.
                    int attributeId = mDeviceGattCharacteristics.get(address).mGattCharacteristicToAttribute.get(gattUUID);
                    nativeOnWrite(address, attributeId, success);
                }
            }
        });
    }

    public void deviceSetNotifyFinished(final String address, final java.util.UUID descriptorUUID, final boolean success) {
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (BlueToothAdapter.this) {
                    Log.d(TAG, "setNotifyFinished - address: " + address + " descriptorUUID: " + descriptorUUID + " success: " + success);
                    // Built the same way as the key setNotify stores, address plus ":" plus
                    // descriptor UUID, so the pending id can be found here.
                    String key = address + ":" + descriptorUUID.toString();
                    if (mSetNotifyWaiters.containsKey(key)) {
                        // The waiter is reported, then removed, so each pending set-notify is
                        // reported once; a second callback for the same key only logs an error.
                        nativeOnSetNotify(address, mSetNotifyWaiters.get(key), success);
                        mSetNotifyWaiters.remove(key);
                    } else {
                        Log.e(TAG, "setNotifyFinished - address: " + address + " descriptorUUID: " + descriptorUUID + " not found in map!!!!");
                    }
                }
            }
        });
    }

    /**** LIFECYCLE ****/

    private static BlueToothAdapter sInstance;

    private static final boolean sDiscoverAfterConnect = false;

    // Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.d(TAG, "BlueToothAdapter::onServiceConnected()");
            // The binder is cast to the service's local binder, which is valid only because the
            // service runs in this same process.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize is only logged; mBluetoothLeService stays set, and calls still
            // reach the service.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "BlueToothAdapter::onServiceDisconnected()");
            // Set on an unexpected service disconnect; from then on the service methods return
            // their failure codes until the service binds again.
            mBluetoothLeService = null;
        }
    };

    /// IMPLEMENTATION OVER 20
    private ScanCallback mLeScannerCallback;
    /// IMPLEMENTATION BELOW 21
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    // Used before API 21; each result is queued on the executor in the same way as
                    // the newer ScanCallback.
                    mThreadPool.submit(new ScanCallbackHandler(device, rssi, scanRecord));
                }
            };

    private final BroadcastReceiver mBluetoothStateUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Log.d(TAG, "bluetoothStateUpdateReceiver::action: " + action + " extras: " + intent);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra gives -1, which matches neither state, so it is ignored along
                // with the turning-on and turning-off states.
                final int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (BluetoothAdapter.STATE_OFF == newState) {
                    nativeOnBluetoothStateChange(false);
                } else if (BluetoothAdapter.STATE_ON == newState) {
                    nativeOnBluetoothStateChange(true);
                }
            }
        }
    };

    /**
     * Bluetooth on and off changes reach native only while the receiver is registered by this
     * method.
     */
    public void start() {
        mContext.registerReceiver(mBluetoothStateUpdateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void stop() {
        // Must follow start, because Android throws IllegalArgumentException when a receiver that
        // is not registered is unregistered.
        mContext.unregisterReceiver(mBluetoothStateUpdateReceiver);
    }

    // Handling data to JNI callback
    private static native void nativeInit(final BlueToothAdapter btService);
    /**
     * Returns true when native accepts the manufacturer data, and only then does
     * ScanCallbackHandler store the device.
     */
    private static native boolean nativeNewScanRecord(String address, int rssi, byte[] advertisingData);
    private static native void nativeDeviceConnected(String address, boolean success);
    private static native void nativeOnRead(String address, int id, byte[] value, boolean success);
    private static native void nativeOnWrite(String address, int id, boolean success);
    private static native void nativeOnDisconnect(String address, boolean server, int reason);
    private static native void nativeOnDiscovery(String address, int id, int properties, boolean finished);
    private static native void nativeOnNotification(String address, int id, byte[] value);
    private static native void nativeOnSetNotify(String address, int id, boolean success);
    private static native void nativeOnBluetoothStateChange(boolean enabled);
    /**
     * Both lookups return an attribute id, or -1 when the upper-case UUID string is not known.
     */
    private static native int nativeIsDaltalixId(String uuid);
    private static native int nativeIsOtaId(String uuid);
    /********************************** INTERFACE ****************************************************/

    private synchronized boolean rebootDetected(String address) {
        return mBluetoothLeService.rebootDetected(address);
    }

    private synchronized boolean unavailable(String address) {
        return true;
    }

    /**
     * Returns -2 when the address has no container, -1 when the service is not bound or no
     * characteristic fits, and otherwise the service's result.
     */
    private synchronized int read(String address, int id) {
        if (mBluetoothLeService != null) {
            if (!mDeviceGattCharacteristics.containsKey(address)) {
                Log.i(TAG, "BlueToothAdapter::read(" + address + ", " + id + "): can't find address in gatt characteristics map");
                return -2;
            }

            GattContainer gattContainer = mDeviceGattCharacteristics.get(address);

            CharacteristicContainer gattCharacteristic = null;

            // With collisions, the first characteristic whose cached properties include READ is
            // used. With a single entry, that entry is used without checking its properties.
            if (gattContainer.mAttributesCollisions.containsKey(id)) {
                for (CharacteristicContainer characteristicContainer : gattContainer.mAttributesCollisions.get(id)) {
                    // First entry with read property will be used...
                    // NOTE: We ignore a possible PROPERTY_SIGNED_WRITE + PROPERTY_READ situation...
                    if ((characteristicContainer.mCharacteristicProps & BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ) {
                        gattCharacteristic = characteristicContainer;
                        break;
                    }
                }
            } else {
                if (gattContainer.mAttributes.containsKey(id)) {
                    gattCharacteristic = gattContainer.mAttributes.get(id);
                }
            }

            if (gattCharacteristic != null) {
                Log.d(TAG, "BlueToothAdapter::read(" + address + ", " + id + "): starting read...");
                return mBluetoothLeService.readCharacteristic(address, gattCharacteristic.mGattCharacteristic);
            } else {
                Log.i(TAG, "BlueToothAdapter::read(" + address + ", " + id + "): can't find kAttribute in gatt characteristics container");
                return -1;
            }
        }
        Log.i(TAG, "BlueToothAdapter::read(" + address + ", " + id + "): bluetooth service not connected yet...");
        return -1;
    }

    /**
     * Same return codes as read: -2 when the address has no container, -1 when the service is
     * unbound or nothing fits, otherwise the service's result.
     */
    private synchronized int write(String address, int id, byte[] value) {
        if (mBluetoothLeService != null) {
            if (!mDeviceGattCharacteristics.containsKey(address)) {
                Log.i(TAG, "BlueToothAdapter::write(" + address + ", " + id + "): can't find address in gatt characteristics map");
                return -2;
            }

            GattContainer gattContainer = mDeviceGattCharacteristics.get(address);

            CharacteristicContainer gattCharacteristic = null;

            // With collisions, only PROPERTY_WRITE is checked, so a characteristic that offers
            // only write-without-response is never chosen from the list. A single entry is used as
            // it is.
            if (gattContainer.mAttributesCollisions.containsKey(id)) {
                for (CharacteristicContainer characteristicContainer : gattContainer.mAttributesCollisions.get(id)) {
                    // First entry with write property will be used...
                    if ((characteristicContainer.mCharacteristicProps & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                        gattCharacteristic = characteristicContainer;
                        break;
                    }
                }
            } else {
                if (gattContainer.mAttributes.containsKey(id)) {
                    gattCharacteristic = gattContainer.mAttributes.get(id);
                }
            }

            if (gattCharacteristic != null) {
                Log.d(TAG, "BlueToothAdapter::write(" + address + ", " + id + "): starting write...");
                return mBluetoothLeService.writeCharacteristic(address, gattCharacteristic.mGattCharacteristic, value);
            } else {
                Log.i(TAG, "BlueToothAdapter::write(" + address + ", " + id + "): can't find kAttribute in gatt characteristics container");
                return -1;
            }
        }
        Log.i(TAG, "BlueToothAdapter::write(" + address + ", " + id + "): bluetooth service not connected yet...");
        return -1;
    }

    /**
     * Enables notify or indicate for the characteristic mapped to id. For a notify-capable
     * characteristic, success is reported later by deviceSetNotifyFinished. For any other
     * characteristic, native is told success at once. The return codes follow read.
     */
    private synchronized int setNotify(String address, int id) {
        if (mBluetoothLeService != null) {
            if (!mDeviceGattCharacteristics.containsKey(address)) {
                Log.i(TAG, "BlueToothAdapter::setNotify(" + address + ", " + id + "): can't find address in gatt characteristics map");
                return -2;
            }

            GattContainer gattContainer = mDeviceGattCharacteristics.get(address);

            CharacteristicContainer gattCharacteristic = null;

            if (gattContainer.mAttributesCollisions.containsKey(id)) {

                // Starts at -1, so a collision list with no notify-capable entry returns -1, even
                // though each of its entries was reported to native as a success.
                int setNotifyResult = -1;
                for (CharacteristicContainer characteristicContainer : gattContainer.mAttributesCollisions.get(id)) {
                    if ((characteristicContainer.mGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY ||
                            (characteristicContainer.mGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {

                        // The waiter is stored before the service call, so that a completion
                        // arriving on another thread can already find the id.
                        String key = address + ":" + characteristicContainer.mGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")).getUuid();
                        mSetNotifyWaiters.put(key, id);
                        setNotifyResult = mBluetoothLeService.setCharacteristicNotification(address, characteristicContainer.mGattCharacteristic, true);
                        Log.i(TAG, "BlueToothAdapter::setNotify(" + address + ", " + id + "): for characteristic prop " + characteristicContainer.mGattCharacteristic.getProperties() + " res = " + setNotifyResult);
                        // A result of 1 means a completion callback is expected; any other result
                        // removes the waiter, because nothing will come to clear it.
                        if (setNotifyResult != 1) {
                            // No callback will come for this one, don't keep it in the map
                            mSetNotifyWaiters.remove(key);
                        }
                    } else {
                        // Each collision entry without notify or indicate sends its own success
                        // report, so one call can report several times for the same id.
                        Log.i(TAG, "setNotify(): ignoring for " + characteristicContainer.mGattCharacteristic.getUuid() + " props: " + characteristicContainer.mGattCharacteristic.getProperties());
                        // Not a notify or indicate characteristic, report success right away
                        nativeOnSetNotify(address, id, true);
                    }
                }
                // The value is the result of the last notify-capable entry in the list; results
                // from earlier entries are overwritten.
                return setNotifyResult;
            } else {
                // Fall back to previously known entry based on a single Gatt characteristic...
                if (gattContainer.mAttributes.containsKey(id)) {
                    gattCharacteristic = gattContainer.mAttributes.get(id);
                }

                // This repeats the containsKey check above; gattCharacteristic is not used on this
                // path, and the instance is taken from mAttributes again.
                if (gattContainer.mAttributes.containsKey(id)) {
                    BluetoothGattCharacteristic gattCharacteristicInstance = gattContainer.mAttributes.get(id).mGattCharacteristic;

                    if ((gattCharacteristicInstance.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY ||
                            (gattCharacteristicInstance.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {

                        String key = address + ":" + gattCharacteristicInstance.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")).getUuid();
                        mSetNotifyWaiters.put(key, id);
                        int setNotifyResult = mBluetoothLeService.setCharacteristicNotification(address, gattCharacteristicInstance, true);
                        if (setNotifyResult != 1) {
                            // No callback will come for this one, don't keep it in the map
                            mSetNotifyWaiters.remove(key);
                        }

                        return setNotifyResult;
                    } else {
                        Log.i(TAG, "setNotify(): ignoring for " + gattCharacteristicInstance.getUuid() + " props: " + gattCharacteristicInstance.getProperties());
                        // Not a notify or indicate characteristic, report success right away
                        nativeOnSetNotify(address, id, true);
                        // Returns 1, the same value as a started request, although here native has
                        // already been told of success and no callback will follow.
                        return 1;
                    }
                } else {
                    Log.i(TAG, "BlueToothAdapter::setNotify(" + address + ", " + id + "): can't find kAttribute in gatt characteristics container");
                    return -1;
                }
            }
        }

        Log.i(TAG, "BlueToothAdapter::setNotify(" + address + "): bluetooth service not connected yet...");

        return -1;
    }
}
