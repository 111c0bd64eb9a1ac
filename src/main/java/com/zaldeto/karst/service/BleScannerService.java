/*
 * Runs a ZALDETOScanner from onCreate until onDestroy. Each onDeviceFind result is rebroadcast
 * inside the app as "com.jclock.ble.scanner" and then matched against the application's push
 * entries by major and minor. Each match sends a "com.jclock.ble.push" broadcast carrying the
 * entry, which PushNoticeReceiver turns into a notification. Binding returns a ServiceBinder that
 * hands the service instance to the client.
 */
package com.zaldeto.karst.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PushEntity;
import com.velverio.map.ble.ZALDETODevice;
import com.velverio.map.ble.ZALDETOFilter;
import com.velverio.map.ble.ZALDETOListener;
import com.velverio.map.ble.ZALDETOScanner;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class BleScannerService extends Service implements ZALDETOListener {
    private ZALDETOScanner scanner;
    /**
     * Reassigned from getData on every scan callback that has push data.
     */
    private List<PushEntity.DataEntity> pushList;
    private JCApplication jcApplication;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    @Override
    public void onCreate() {
        jcApplication = (JCApplication) getApplication();
        scanner = new ZALDETOScanner(this, new ZALDETOFilter(null), 4000L);
        // Scanning starts as soon as the service is created, whether or not anything is bound.
        scanner.startScan();
        super.onCreate();
    }

    @Override
    public void onDeviceFind(List<ZALDETODevice> list) {
        // The device list is broadcast before any matching, and for every callback, even when
        // there is no push data.
        broadcastDevices(list);
        PushEntity pushEntity = jcApplication.getPushEntity();
        if (pushEntity != null) {
            pushList = pushEntity.getData();
            for (int i = 0; i < list.size(); i++) {
                ZALDETODevice zaldetoDevice = list.get(i);
                // Each push is sent once, so matched entries are dropped from the list
                Iterator<PushEntity.DataEntity> iterator = pushList.iterator();
                while (iterator.hasNext()) {
                    PushEntity.DataEntity dataEntity = iterator.next();
                    PushEntity.DataEntity.BeaconEntity beaconEntity = dataEntity.getBeacon();
                    // A match needs both major and minor to be equal. Matching entries in a single
                    // pass are all sent and removed.
                    if (zaldetoDevice.getMajor() == beaconEntity.getMajor()
                            && zaldetoDevice.getMinor() == beaconEntity.getMinor()) {
                        Intent intent = new Intent();
                        intent.setAction("com.jclock.ble.push");
                        // Setting the package restricts delivery to receivers inside this app.
                        intent.setPackage(getPackageName());
                        intent.putExtra("beacon", dataEntity);
                        sendBroadcast(intent);
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while the loop is still running.
                        iterator.remove();
                    }
                }
            }
        }
    }

    private void broadcastDevices(List<ZALDETODevice> list) {
        Intent intent = new Intent();
        intent.setAction("com.jclock.ble.scanner");
        intent.setPackage(getPackageName());
        // The cast requires the list object the scanner passes in to implement Serializable.
        intent.putExtra("devices", (Serializable) list);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            // Stops the scan started in onCreate, so no callbacks arrive after the service is
            // destroyed.
            scanner.stopScan();
        }
        super.onDestroy();
    }

    public class ServiceBinder extends Binder {
        /**
         * Lets a bound client call the service directly, which works only for clients in the same
         * process.
         */
        public BleScannerService getService() {
            return BleScannerService.this;
        }
    }
}
