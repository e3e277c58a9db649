/*
 * Keeps one BluetoothGatt client per device address in a concurrent map and runs GATT operations
 * on it for callers that hold the service through LocalBinder. initialize() must succeed first,
 * since the public operations fail while the adapter is unset. connect() creates and stores the
 * client. The map entry is dropped by cancelConnect(), by a later connect() to the same address,
 * or by the disconnected callback. The other operations look the client up by address, start an
 * asynchronous request and return a RESULT_* code. gattCallback later forwards each outcome by
 * device address to BlueToothAdapter.getInstance(). The public methods and onConnectionStateChange
 * synchronize on the service instance, so a method sleeping in a retry loop delays
 * connection-state handling until it returns.
 */
package io.daltalix.hubby.internal;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {
  /**
   * Log tag, the same value DaltalixConnectivityManager uses.
   */
  private final static String TAG = "HubbyJava";

  /**
   * A {@code ConcurrentHashMap} mapping Bluetooth device addresses to their
   * GATT entities.
   */
  private ConcurrentHashMap<String, BluetoothGatt> mConnectedDevices = new ConcurrentHashMap<String, BluetoothGatt>();

  /**
   * Set of Bluetooth addresses that had reboot detected.
   */
  private Set<String> mRebootedAddresses = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

  /**
   * UUID of the standard Client Characteristic Configuration descriptor (0x2902 on the Bluetooth
   * base UUID), whose value switches notifications or indications on and off.
   */
  public final static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

  /**
   * Returned when the adapter is uninitialized, the address or characteristic is missing, or the
   * GATT request could not be started.
   */
  public static final int RESULT_FAILURE_GENERAL = -1;
  /**
   * Returned when the address has no entry in mConnectedDevices.
   */
  public static final int RESULT_FAILURE_NOT_CONNECTED = -2;
  /**
   * Means a request was started, not that it completed; completion arrives through gattCallback.
   */
  public static final int RESULT_SUCCESS = 1;

  /**
   * Returned from onBind so in-process clients can reach this instance through
   * LocalBinder.getService().
   */
  private final IBinder mBinder = new LocalBinder();
  private BluetoothManager bluetoothManager;
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Pause after a GATT call returns false before trying again; the sleep happens while the service
   * lock is held.
   */
  private static final int SLEEP_AFTER_ERROR_TIME_MS = 500;
  /**
   * Attempt limit for readCharacteristic and writeCharacteristic; setCharacteristicNotification
   * uses its own limit of 100.
   */
  private static final int NUM_RETRIES_ALLOWED = 5;

  // Implements callback methods for GATT events.
  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

      Log.d(TAG, "onCharacteristicChanged: " + characteristic.getUuid() + " len: " + characteristic.getValue().length);

      // Notifications are forwarded with the fourth argument true, unlike read results, which pass
      // false, and with the fifth always true because a notification carries no status.
      BlueToothAdapter.getInstance().deviceDataAvailable(gatt.getDevice().getAddress(),
        characteristic.getUuid(), characteristic.getValue(), true, true);

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

      Log.d(TAG, "onCharacteristicRead device " + gatt.getDevice().getAddress() + " characteristic " + characteristic.getUuid() + " status " + status);

      if (status != BluetoothGatt.GATT_SUCCESS) {
        Log.w(TAG, "onCharacteristicRead device " + gatt.getDevice().getAddress() + " characteristic " + characteristic.getUuid() + " status " + status);
      }

      // The read outcome is forwarded even on failure, with the success flag taken from status, so
      // whoever started the read always gets a completion.
      BlueToothAdapter.getInstance().deviceDataAvailable(gatt.getDevice().getAddress(),
        characteristic.getUuid(), characteristic.getValue(), false, status == BluetoothGatt.GATT_SUCCESS ? true : false);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      super.onCharacteristicWrite(gatt, characteristic, status);

      if (status != BluetoothGatt.GATT_SUCCESS) {
        Log.w(TAG, "onCharacteristicWrite device " + gatt.getDevice().getAddress() + " characteristic " + characteristic.getUuid() + " status " + status);
      }

      // Completion of a write started by writeCharacteristic, forwarded with its success flag
      // whatever the status.
      BlueToothAdapter.getInstance().deviceDataWritten(gatt.getDevice().getAddress(),
        characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS ? true : false);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

      // Same monitor as the public methods, so map changes here cannot interleave with connect,
      // cancelConnect or disconnect.
      synchronized (BluetoothLeService.this) {
        Log.d(TAG, "BluetoothGattCallback::onConnectionStateChange(" + gatt.getDevice().getAddress() + ", " + status + ", " + newState + ")");

        if (newState == BluetoothProfile.STATE_CONNECTED) {
          // Clears the flag set by rebootDetected on the next connection; the connection is
          // reported either way.
          if (mRebootedAddresses.contains(gatt.getDevice().getAddress())) {

            Log.i(TAG, "connect(): address " + gatt.getDevice().getAddress() + " has been rebooted, forcing a refresh of remote services false");
            mRebootedAddresses.remove(gatt.getDevice().getAddress());
          }

          Log.i(TAG, "Connected to GATT server on address " + gatt.getDevice().getAddress());
          // A STATE_CONNECTED event with a non-success status is reported as connected = false.
          BlueToothAdapter.getInstance().deviceConnected(gatt.getDevice().getAddress(),
            status != BluetoothGatt.GATT_SUCCESS ? false : true);
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
          Log.i(TAG, "Disconnected from GATT server on address " + gatt.getDevice().getAddress() + " status " + status);
          String address = gatt.getDevice().getAddress();
          // Closing releases the client, and removal makes later calls for this address return
          // RESULT_FAILURE_NOT_CONNECTED. If cancelConnect already removed the entry, only the
          // warning below is logged.
          if (mConnectedDevices.containsKey(address)) {
            mConnectedDevices.get(address).close();
            mConnectedDevices.remove(address);
          }
          else {
            Log.w(TAG,"Disconnected from GATT server on address " + gatt.getDevice().getAddress() + " but not in connected devices map!!!");
          }

          // Passes the raw status alongside the success flag so the receiver can tell disconnect
          // reasons apart.
          BlueToothAdapter.getInstance().deviceDisconnected(gatt.getDevice().getAddress(), status == BluetoothGatt.GATT_SUCCESS ? true : false, status);
        }
      }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      super.onDescriptorWrite(gatt, descriptor, status);

      Log.d(TAG, "onDescriptorWrite device " + gatt.getDevice().getAddress() + " descriptor " + descriptor.getUuid() + " status "  + status);

      if (status != BluetoothGatt.GATT_SUCCESS) {
        Log.w(TAG, "onDescriptorWrite device " + gatt.getDevice().getAddress() + " descriptor " + descriptor.getUuid() + " status "  + status);
      }

      // This completes the asynchronous part of setCharacteristicNotification; the descriptor UUID
      // (the configuration descriptor) identifies which request finished.
      BlueToothAdapter.getInstance().deviceSetNotifyFinished(gatt.getDevice().getAddress(),
        descriptor.getUuid(), status == BluetoothGatt.GATT_SUCCESS ? true : false);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
      super.onReliableWriteCompleted(gatt, status);
      // Only logged; nothing is forwarded for reliable writes.
      if (status != BluetoothGatt.GATT_SUCCESS) {
        Log.w(TAG, "onReliableWriteCompleted received status: " + status);
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      // Only successful discovery is forwarded, so after a failed discoverServices the caller
      // receives no completion at all.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        BlueToothAdapter.getInstance().deviceServicesDiscovered(gatt.getDevice().getAddress());
      }
      else {
        Log.w(TAG, "onServicesDiscovered received status: " + status);
      }
    }
  };
  
  /**
   * Clears the device's cached services through the hidden BluetoothGatt.refresh() method,
   * so that they must be rediscovered.
   *
   * @return Whether the cache was cleared
   */
  private boolean refreshDeviceCache(BluetoothGatt gatt){
      // Looks up a public no-argument method named refresh by reflection and returns its Boolean
      // result. Any exception from lookup or invocation is logged, and false is returned.
      try {
        BluetoothGatt localBluetoothGatt = gatt;
        Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
        if (localMethod != null) {
          return (boolean) (Boolean)localMethod.invoke(localBluetoothGatt);
        }
      }
      catch (Exception localException) {
        Log.e(TAG, "refreshDeviceCache(): An exception occured while refreshing device " + gatt.getDevice().getAddress() + " exception " + localException);

      }
    return false;
  }

  /**
   * Unlike disconnect, this closes the client and drops the entry at once instead of waiting for
   * the disconnected callback. RESULT_FAILURE_NOT_CONNECTED is returned when no entry exists.
   */
  public synchronized int cancelConnect(final String address) {
    int ret = RESULT_SUCCESS;

    if (bluetoothAdapter == null || address == null) {
      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
      ret = RESULT_FAILURE_GENERAL;
    }
    else {
      if (mConnectedDevices.containsKey(address)) {
        mConnectedDevices.get(address).disconnect();
        Log.i(TAG,"cancelConnect(): started cancel connect for address " + address);
        mConnectedDevices.get(address).close();
        mConnectedDevices.remove(address);
      }
      else {
        Log.w(TAG, "cancelConnect(): unable to find bluetoothgatt for address " + address);
        ret = RESULT_FAILURE_NOT_CONNECTED;
      }
    }

    return ret;
  }

  /**
   * Connects to the GATT server hosted on the Bluetooth LE device.
   *
   * @param address The device address of the destination device.
   *
   * @return {@code true} if the connection is initiated successfully. The connection result
   *         is reported asynchronously through the
   *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
   *         callback.
   */
  public synchronized boolean connect(final String address) {

    boolean success = false;

    if (bluetoothAdapter == null || address == null) {
      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
    }
    else {

      // A malformed address makes getRemoteDevice throw IllegalArgumentException out of this
      // method.
      final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
      if (device == null) {
        Log.w(TAG, "Device not found.  Unable to connect.");
      }
      else {
        // A stale connection for this address is closed before a new one is created.
        if (mConnectedDevices.containsKey(address)) {
          Log.i(TAG, "connect(): trying to create a new connection to address " + address + " but address still in connected devices map!");
          mConnectedDevices.get(address).close();
          mConnectedDevices.remove(address);
        }

        // The single gattCallback serves every device; each callback identifies its device through
        // gatt.getDevice().getAddress().
        BluetoothGatt tmpBluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.i(TAG, "connect(): trying to create a new connection to address " + address);
        // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
        if (tmpBluetoothGatt != null) {
          // Stored before the connection completes so disconnect or cancelConnect can reach a
          // pending connection; true therefore means only that the attempt started.
          mConnectedDevices.put(address, tmpBluetoothGatt);
          success = true;
        }
      }
    }

    return success;
  }

  /**
   * Records that a reboot was detected for the device at the given address.
   */
  public synchronized boolean rebootDetected(final String address) {
    // Returns false if the address was already recorded; the flag is cleared at the next
    // STATE_CONNECTED for that address.
    return mRebootedAddresses.add(address);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  /**
   * Initializes a reference to the local Bluetooth adapter.
   */
  public boolean initialize() {
    // For API level 18 and above, get a reference to BluetoothAdapter through
    // BluetoothManager.
    if (bluetoothManager == null) {
      // Both references are cached, so once initialization succeeds, repeat calls return true
      // without another lookup.
      bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
      if (bluetoothManager == null) {
        Log.e(TAG, "Unable to initialize BluetoothManager.");
        return false;
      }
    }

    if (bluetoothAdapter == null) {
      bluetoothAdapter = bluetoothManager.getAdapter();
      if (bluetoothAdapter == null) {
        Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
        return false;
      }  
    }

    return true;
  }

  /**
   * Retrieves a list of supported GATT services on the connected device. This should be
   * invoked only after receiving (after calling connect) the {@code onServicesDiscovered()}
   * is invoked.
   *
   * @return A {@code List} of supported services.
   */
  public synchronized List<BluetoothGattService> getSupportedGattServices(final String address) {

    // Stays null when the address is null or has no entry. Otherwise returns whatever the client
    // holds from its last discovery.
    List<BluetoothGattService> ret = null;
    if (address != null) {
      if (mConnectedDevices.containsKey(address)) {
        ret = mConnectedDevices.get(address).getServices();
      }
    }

    return ret;
  }

  public synchronized int discoverServices(final String address) {

    int ret = RESULT_SUCCESS;

    if (bluetoothAdapter == null || address == null) {
      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
      ret = RESULT_FAILURE_GENERAL;
    } else {
      if (mConnectedDevices.containsKey(address)) {
        // Only the start of discovery is reported here; the result arrives through
        // onServicesDiscovered.
        ret = mConnectedDevices.get(address).discoverServices() ? RESULT_SUCCESS : RESULT_FAILURE_GENERAL;
      }
      else {
        Log.w(TAG, "discoverServices(): unable to find bluetoothgatt for address " + address);
        ret = RESULT_FAILURE_NOT_CONNECTED;
      }
    }

    return ret;
  }

  /**
   * Disconnects an existing connection or cancel a pending connection. The disconnection result
   * is reported asynchronously through the
   * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
   * callback.
   */
  public synchronized int disconnect(final String address) {
    // A successful return means only that the disconnect was requested.
    int ret = RESULT_SUCCESS;

    if (bluetoothAdapter == null || address == null) {
      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
      ret = RESULT_FAILURE_GENERAL;
    }
    else {

      if (mConnectedDevices.containsKey(address)) {

        // close() and removal from the map happen in onConnectionStateChange once the
        // disconnect is reported.
        mConnectedDevices.get(address).disconnect();
        Log.i(TAG,"disconnect(): started disconnect from address " + address);
      } else {
        Log.w(TAG, "disconnect(): unable to find bluetoothgatt for address " + address);
        ret = RESULT_FAILURE_NOT_CONNECTED;
      }
    }

    return ret;
  }

  /**
   * public, blocking setNotification method.
   */
  public synchronized int setCharacteristicNotification(final String address, final BluetoothGattCharacteristic characteristic, final boolean enable) {

    // Flow: register locally with setCharacteristicNotification, set the descriptor value
    // according to the characteristic's properties, then write the descriptor with retries. The
    // final result arrives in onDescriptorWrite as deviceSetNotifyFinished. With 100 failed writes
    // the loop sleeps 100 × 500 ms = 50 s while holding the lock.
    int ret = RESULT_SUCCESS;

    if (bluetoothAdapter == null || address == null) {
      Log.w(TAG, "BluetoothAdapter not initialized");
      ret = RESULT_FAILURE_GENERAL;
    }
    else {

      // characteristic is dereferenced here before any null check, so it must be non-null.
      BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));

      if (mConnectedDevices.containsKey(address)) {
        // A false result from the local registration is reported as RESULT_FAILURE_NOT_CONNECTED.
        if (mConnectedDevices.get(address).setCharacteristicNotification(characteristic, enable)) {

          Log.v(TAG, "setCharacteristicNotification(): setCharacteristicNotification success for address " + address + " gatt char " + characteristic.getUuid());

          // This is specific to CLIENT_CHARACTERISTIC_CONFIG.
          if (descriptor == null) {
              // The local registration made above is not undone on this path.
              Log.d(TAG, "setCharacteristicNotification(): descriptor == null");
              ret = RESULT_FAILURE_GENERAL;
          }
          else {

            // Check for props bitmap notification value
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
              // NOTIFY is checked first, so a characteristic with both NOTIFY and INDICATE gets
              // the notification value.
              if (descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                Log.d(TAG, "setCharacteristicNotification(): descriptor setValue ENABLE_NOTIFICATION_VALUE success for gatt char " + characteristic.getUuid());
              }
              else {
                Log.e(TAG, "setCharacteristicNotification(): descriptor setValue ENABLE_NOTIFICATION_VALUE failed for gatt char " + characteristic.getUuid());
                ret = RESULT_FAILURE_GENERAL;
              }
            }
            // Check for props bitmap indication value
            else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
              // Disabling writes DISABLE_NOTIFICATION_VALUE for indications as well as
              // notifications.
              if (descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                Log.d(TAG, "setCharacteristicNotification(): descriptor setValue ENABLE_INDICATION_VALUE success for gatt char " + characteristic.getUuid());
              }
              else {
                Log.e(TAG, "setCharacteristicNotification(): descriptor setValue ENABLE_INDICATION_VALUE failed for gatt char " + characteristic.getUuid());
                ret = RESULT_FAILURE_GENERAL;
              }
            }

            // Also reached with success when the characteristic has neither NOTIFY nor INDICATE;
            // the descriptor is then written with whatever value it already holds.
            if (ret == RESULT_SUCCESS) {
              int failCount = 0;
              boolean ok = false;
              // Loops until writeDescriptor accepts the request, 100 attempts have failed, or the
              // address has no entry. An interrupted sleep is only printed and the loop goes on.
              do {
                // check again for a connection to the address before continuing
                if (mConnectedDevices.containsKey(address)) {
                  if (mConnectedDevices.get(address).writeDescriptor(descriptor)) {
                    ok = true;
                  }
                  else {
                    ++failCount;
                    Log.w(TAG, "setCharacteristicNotification(): writeDescriptor failed for address " + address + " gatt char " + characteristic.getUuid() + " props: " + characteristic.getProperties() + " failCount " + failCount);
                    try {
                      Thread.sleep(SLEEP_AFTER_ERROR_TIME_MS);
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }
                  }
                }
                else {
                  Log.d(TAG, "setCharacteristicNotification(): breaking since address " + address + " is no longer connected");
                  break;
                }
              }while(!ok && failCount < 100);
              // The give-up and no-entry exits both leave ok false and return
              // RESULT_FAILURE_GENERAL.
              if (!ok) {
                ret = RESULT_FAILURE_GENERAL;
              }
            }
          }
        }
        else {
          Log.w(TAG, "setCharacteristicNotification(): returned false for address " + address + " gatt char " + characteristic.getUuid());
          ret = RESULT_FAILURE_NOT_CONNECTED;
        }
      }
      else {
        Log.w(TAG, "setCharacteristicNotification(): unable to find bluetoothgatt for address " + address);
        ret = RESULT_FAILURE_NOT_CONNECTED;
      }
    }

    return ret;
  }

  /**
   * Blocking call to read a char.
   *
   * @param characteristic The characteristic to read from.
   */
  public synchronized int readCharacteristic(final String address, final BluetoothGattCharacteristic characteristic) {
    // Unlike the other operations, address is not null-checked here, and
    // ConcurrentHashMap.containsKey throws NullPointerException for a null key.
    int ret = RESULT_SUCCESS;

    if (bluetoothAdapter == null) {
      Log.w(TAG, "BluetoothAdapter not initialized");
      ret = RESULT_FAILURE_GENERAL;
    }
    else {
      if (mConnectedDevices.containsKey(address)) {
        if (characteristic != null) {
          int failCount = 0;
          boolean ok = false;
          // At most NUM_RETRIES_ALLOWED attempts, with a 500 ms sleep after each failure. Five
          // failures take 5 × 500 ms = 2.5 s and return RESULT_FAILURE_GENERAL. Success means the
          // read started; the value comes through onCharacteristicRead.
          do {
            // check again for a connection to the address before continuing
            if (mConnectedDevices.containsKey(address)) {
              if (mConnectedDevices.get(address).readCharacteristic(characteristic)) {
                Log.d(TAG, "readCharacteristic(): started read gatt char " + characteristic.getUuid() + " props " + characteristic.getProperties() + " for address " + address);
                ret = RESULT_SUCCESS;
                ok = true;
              } else {
                Log.w(TAG, "readCharacteristic(): unable to read gatt char " + characteristic.getUuid() + " props: " + characteristic.getProperties() + " for address " + address + " failCount " + failCount);
                try {
                  Thread.sleep(SLEEP_AFTER_ERROR_TIME_MS);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                ret = RESULT_FAILURE_GENERAL;
                ++failCount;
              }
            } else {
              Log.d(TAG, "readCharacterstic(): breaking since address " + address + " is no longer connected");
              break;
            }
          }while(!ok && failCount < NUM_RETRIES_ALLOWED);
        } else {
          Log.w(TAG, "readCharacteristic(): gattCharacteristic is null!");
          ret = RESULT_FAILURE_GENERAL;
        }
      } else {
        Log.w(TAG, "readCharacteristic(): unable to find bluetoothgatt for address " + address);
        ret = RESULT_FAILURE_NOT_CONNECTED;
      }
    }

    return ret;
  }

  public synchronized int writeCharacteristic(final String address, final BluetoothGattCharacteristic characteristic, final byte [] data) {

    int ret = RESULT_SUCCESS;

    if (bluetoothAdapter == null || address == null) {
      Log.w(TAG, "BluetoothAdapter not initialized");
      ret = RESULT_FAILURE_GENERAL;
    }
    else {

      if (mConnectedDevices.containsKey(address)) {

        if (characteristic != null) {

          // Default write type
          characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

          // Characteristics that support PROPERTY_WRITE are written with a response.
          if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
            // Because the write type is set on the shared characteristic object, it stays set for
            // later users of that object.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
          }
          // The data is stored on the characteristic once, so every retry resends the same bytes;
          // its length is not checked here.
          characteristic.setValue(data);
          int failCount = 0;
          boolean ok = false;
          // Same retry scheme as readCharacteristic: up to 5 attempts, 500 ms apart, returning
          // RESULT_SUCCESS once the write is queued.
          do {
            // check again for a connection to the address before continuing
            if (mConnectedDevices.containsKey(address)) {
              if (mConnectedDevices.get(address).writeCharacteristic(characteristic)) {
                Log.d(TAG, "writeCharacteristic(): started write gatt char " + characteristic.getUuid() + " props: " + characteristic.getProperties() + " for address " + address);
                ret = RESULT_SUCCESS;
                ok = true;
              }
              else {
                Log.w(TAG, "writeCharacteristic(): unable to write gatt char " + characteristic.getUuid() + " props: " + characteristic.getProperties() + " for address " + address + " failCount " + failCount);
                try {
                  Thread.sleep(SLEEP_AFTER_ERROR_TIME_MS);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }

                ret = RESULT_FAILURE_GENERAL;
                ++failCount;
              }
            }
            else {
              Log.d(TAG, "writeCharacterstic(): breaking since address " + address + " is no longer connected");
              break;
            }
          }while(!ok && failCount < NUM_RETRIES_ALLOWED);

        }
        else {
            Log.e(TAG, "writeCharacteristic(): characteristic == null");
            ret = RESULT_FAILURE_GENERAL;
        }
      }
      else {
        ret = RESULT_FAILURE_NOT_CONNECTED;
        Log.w(TAG, "writeCharacteristic(): unable to find bluetoothgatt for address " + address);
      }
    }

    return ret;
  }

  public class LocalBinder extends Binder {
    /**
     * Package-private, so only classes in this package can obtain the service from the binder.
     */
    BluetoothLeService getService() {
      return BluetoothLeService.this;
    }
  }
}
