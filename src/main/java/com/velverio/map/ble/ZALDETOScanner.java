/*
 * Runs BLE scanning on its own handler thread and, every interval, hands the filtered devices seen
 * since the last report to a listener on the main thread. Scan callbacks only post ADD messages.
 * The handler thread parses each record, applies the filter and keeps the latest device per MAC
 * address in a map that only that thread touches. A REPORT copies and clears the map, posts the
 * copy to the listener and schedules the next REPORT; stopScan leads to CLOSE, which stops
 * scanning, drops pending messages and quits the looper.
 */
package com.velverio.map.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZALDETOScanner {

	private ZALDETOListener _listener;
	private ZALDETOFilter _filter;
	private long _interval;
	private ScannerThread _thread;

	public ZALDETOScanner(ZALDETOListener listener, ZALDETOFilter filter) {
		// The default interval is 5000 ms.
		this(listener, filter, 5000l);
	}
	
	public ZALDETOScanner(ZALDETOListener listener, ZALDETOFilter filter, long interval) {
		this._listener = listener;
		this._filter = filter;
		this._interval = interval;
	}

	/**
	 * Each call makes a new ScannerThread; scanning itself begins only once that thread's looper
	 * is ready.
	 */
	public void startScan() {
		_thread = new ScannerThread();
		_thread.startScan();
	}
	
	/**
	 * Does nothing when no scan was started or it is already stopped.
	 */
	public void stopScan(){
		if (_thread != null)
			_thread.stopScan();
		_thread = null;
	}

	private class ScannerThread extends HandlerThread implements BluetoothAdapter.LeScanCallback {
		private static final int ACTION_ADD = 0;
		private static final int ACTION_REPORT = 1;
		private static final int ACTION_CLOSE = 2;

		private Map<String, ZALDETODevice> _map = new HashMap<String, ZALDETODevice>();
		private BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();
		private Handler _handlerThread;
		private Handler _handlerMain = new Handler(Looper.getMainLooper());

		private ScannerThread() {
			super("zaldeto");
		}

		public void startScan() {
			this.start();
		}
		
		public void stopScan(){
			// Put at the front so close runs before any queued add or report. getLooper waits for the
			// looper, and the close runs on it only after onLooperPrepared has made _handlerThread.
			new Handler(getLooper()).postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					_handlerThread.sendMessageAtFrontOfQueue(_handlerThread.obtainMessage(ACTION_CLOSE));
				}
			});
		}

		@Override
		protected void onLooperPrepared() {
			_handlerThread = new Handler(this.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ACTION_ADD:
						_add(msg.obj);
						break;
					case ACTION_REPORT:
						_report();
						break;
					case ACTION_CLOSE:
						_close();
						break;
					}
				}
			};
			// Scanning starts only after _handlerThread exists, so onLeScan never posts to a null
			// handler.
			_adapter.startLeScan(this);
			_handlerThread.sendMessageDelayed(_handlerThread.obtainMessage(ACTION_REPORT), _interval);
		}

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] pack) {
			// Called on a Bluetooth thread; it only posts, so parsing and map work stay on the
			// handler thread.
			_handlerThread.sendMessage(_handlerThread.obtainMessage(ACTION_ADD, new ZALDETODevice(device.getAddress(), rssi, pack)));
		}
		
		private void _add(final Object obj) {
			ZALDETODevice dev = (ZALDETODevice) obj;
			dev.parsePack();
			if (_filter.isPass(dev)){
				// Keyed by MAC, so repeated sightings of one device within an interval keep only
				// the newest RSSI and record.
				_map.put(dev.getMac(), dev);
			}
		}

		private void _report() {
			_adapter.stopLeScan(this);
			// The copy lets the listener keep its list while _map is cleared and refilled below.
			final List<ZALDETODevice> list = new ArrayList<ZALDETODevice>();
			Collection<ZALDETODevice> col = _map.values();
			for (ZALDETODevice dev : col) {
				list.add(dev);
			}
			_handlerMain.post(new Runnable(){
				@Override
				public void run() {
					_listener.onDeviceFind(list);
				}
			});
			_map.clear();
			_handlerThread.sendMessageDelayed(_handlerThread.obtainMessage(ACTION_REPORT), _interval);
			_adapter.startLeScan(this);
		}

		private void _close() {
			_adapter.stopLeScan(this);
			// Passing null removes every pending ADD and REPORT, so no report follows the close.
			_handlerThread.removeCallbacksAndMessages(null);
			// Runs on the scanner thread, so myLooper is this thread's looper, and quitting it
			// ends the thread.
			Looper.myLooper().quit();
		}
	}
}
