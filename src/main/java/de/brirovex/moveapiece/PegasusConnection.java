/*
 * The Pegasus board over Bluetooth LE: finds the boards that offer its serial service, connects to
 * one, and carries PegasusDevice's commands to the board's command characteristic, one write at a
 * time, and the board's notifications back to PegasusDevice. Bluetooth's callbacks are handed on
 * to the main thread.
 */
package de.brirovex.moveapiece;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import de.brirovex.pegasus.core.protocol.PegasusDevice;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PegasusConnection {

  /**
   * Scanning filters on SERVICE, and after discovery the same service supplies COMMANDS, which is
   * written to, and REPORTS, whose notifications are turned on.
   */
  public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
  public static final UUID COMMANDS = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
  public static final UUID REPORTS = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
  private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  /**
   * Scan length in milliseconds: 4000, so a scan ends after four seconds.
   */
  public static final long SCAN_MILLIS = 4000;

  /** What the screen hears of the board besides PegasusDevice's reports. */
  public interface Host extends PegasusDevice.Listener {
    /** The scan has ended with these boards, perhaps none. */
    void onBoardsFound(List<BluetoothDevice> boards);

    /**
     * Called instead of onBoardsFound when the scanner reports an error.
     */
    void onScanFailed();

    /**
     * Called once the characteristics are found and the device exists, just before its start()
     * runs.
     */
    void onConnected(String name);

    /** The connection has ended; {@code error} is the message of its fault, 0 when the app ended it. */
    void onDisconnected(String name, int error);
  }

  private final Context context;
  private final Host host;
  /**
   * Every Bluetooth callback is posted to this handler, so the fields below are read and written
   * only on the main thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Keyed by address, so a board reported many times during one scan is kept once, in the order it
   * was first seen.
   */
  private final Map<String, BluetoothDevice> found = new LinkedHashMap<>();
  /**
   * Commands wait here while another GATT write is in flight; writing marks that one is
   * outstanding.
   */
  private final ArrayDeque<byte[]> writes = new ArrayDeque<>();
  private BluetoothLeScanner scanner;
  private BluetoothGatt gatt;
  private BluetoothGattCharacteristic commands;
  private boolean writing;
  private boolean scanning;
  private boolean connected;
  private String name;
  /**
   * Null until the services are set up, and again after end().
   */
  public PegasusDevice device;

  public PegasusConnection(Context context, Host host) {
    this.context = context;
    this.host = host;
  }

  private final ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      handler.post(() -> found.put(result.getDevice().getAddress(), result.getDevice()));
    }

    @Override
    public void onScanFailed(int errorCode) {
      handler.post(() -> {
        // Cancels the timed end, so a failed scan never also reports found boards.
        handler.removeCallbacks(endScan);
        scanning = false;
        host.onScanFailed();
      });
    }
  };

  /**
   * Held in a field so the same Runnable can be posted and later removed from the handler.
   */
  private final Runnable endScan = this::endScan;

  private void endScan() {
    stopScan();
    host.onBoardsFound(new ArrayList<>(found.values()));
  }

  private void stopScan() {
    // Removing the pending endScan lets the scan stop early, from disconnect(), without a later
    // onBoardsFound.
    handler.removeCallbacks(endScan);
    scanning = false;
    scanner.stopScan(scanCallback);
  }

  /** Looks for boards for a few seconds; the permissions are granted and Bluetooth is on. */
  public void scan(BluetoothAdapter adapter) {
    // Clearing first makes each scan report only the boards it saw itself.
    found.clear();
    scanner = adapter.getBluetoothLeScanner();
    scanner.startScan(List.of(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE)).build()),
        new ScanSettings.Builder().build(), scanCallback);
    scanning = true;
    // endScan runs after SCAN_MILLIS unless the scan fails or is stopped first.
    handler.postDelayed(endScan, SCAN_MILLIS);
  }

  public static String nameOf(BluetoothDevice board) {
    // A board that advertises no name is shown by its address.
    return board.getName() == null ? board.getAddress() : board.getName();
  }

  public void connect(BluetoothDevice board) {
    // The name is set before connecting, so even a failed attempt reports it to onDisconnected.
    name = nameOf(board);
    gatt = board.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
  }

  public boolean isConnected() {
    return connected;
  }

  public String name() {
    return name;
  }

  /** Ends the search, or the connection, that the app asked for. */
  public void disconnect() {
    if (scanning) stopScan();
    // With no GATT open, end does nothing, and onDisconnected is not called.
    end(0);
  }

  private void end(int error) {
    // Only the first call acts; clearing gatt also makes later callbacks from the closed
    // connection fail their gatt checks and be ignored.
    if (gatt == null) return;
    gatt.disconnect();
    gatt.close();
    gatt = null;
    device = null;
    connected = false;
    // Dropping the queued commands and the writing flag gives a new connection an empty queue.
    writes.clear();
    writing = false;
    host.onDisconnected(name, error);
  }

  private void write(byte[] command) {
    writes.add(command);
    // Only one GATT write may be outstanding; while one is, the command waits, and next() sends it
    // when the write callback arrives.
    if (!writing) next();
  }

  private void next() {
    byte[] command = writes.poll();
    // An empty queue or a closed connection clears writing, so the next write() sends at once.
    writing = command != null && gatt != null;
    if (!writing) return;
    commands.setValue(command);
    if (!gatt.writeCharacteristic(commands)) end(R.string.board_error_communication);
  }

  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    @Override
    public void onConnectionStateChange(BluetoothGatt changed, int status, int newState) {
      handler.post(() -> {
        // Events from any GATT object other than the current one, such as one already closed, are
        // ignored.
        if (changed != gatt) return;
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
          if (!gatt.discoverServices()) end(R.string.board_error_connect);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
          // connected turns true only after the services are ready, so a drop before that reports
          // a failed connection, and a drop after it reports a lost one.
          end(connected ? R.string.board_error_lost : R.string.board_error_connect);
        }
      });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt discovered, int status) {
      handler.post(() -> {
        if (discovered != gatt) return;
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(SERVICE) : null;
        commands = service == null ? null : service.getCharacteristic(COMMANDS);
        BluetoothGattCharacteristic reports = service == null ? null : service.getCharacteristic(REPORTS);
        // A failed discovery, a missing service or characteristic, or a refused notification setup
        // all end the connection as an unsupported board.
        if (commands == null || reports == null || !gatt.setCharacteristicNotification(reports, true)) {
          end(R.string.board_error_unsupported);
          return;
        }
        connected = true;
        // The device sends through write(), so its commands join the same one-at-a-time queue.
        device = new PegasusDevice(PegasusConnection.this::write, host);
        host.onConnected(name);
        // The board notifies once its configuration descriptor says so; the commands wait for that write.
        BluetoothGattDescriptor configuration = reports.getDescriptor(CLIENT_CONFIGURATION);
        if (configuration != null) {
          configuration.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
          // Setting writing holds back the commands that device.start() issues until
          // onDescriptorWrite calls next(); if the write is refused, writing is false and they go
          // out at once.
          writing = gatt.writeDescriptor(configuration);
        }
        device.start();
      });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt written, BluetoothGattDescriptor descriptor, int status) {
      handler.post(() -> {
        // Once the descriptor write has finished, queued commands may start, whatever its status.
        if (written == gatt) next();
      });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt written, BluetoothGattCharacteristic characteristic, int status) {
      handler.post(() -> {
        if (written != gatt) return;
        // A failed write ends the connection with a communication error and drops the rest of the
        // queue.
        if (status == BluetoothGatt.GATT_SUCCESS) next();
        else end(R.string.board_error_communication);
      });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt changed, BluetoothGattCharacteristic characteristic, byte[] value) {
      // Copied before posting, so the main-thread task reads these bytes even if the given array
      // is changed later.
      byte[] copy = value.clone();
      handler.post(() -> {
        // device is null after end(), so notifications that arrive after a disconnect are dropped.
        if (changed == gatt && device != null) device.received(copy);
      });
    }

    /** Before Android 13 the value comes in the characteristic. */
    @Override
    public void onCharacteristicChanged(BluetoothGatt changed, BluetoothGattCharacteristic characteristic) {
      onCharacteristicChanged(changed, characteristic, characteristic.getValue());
    }
  };
}
