package com.velverio.map.ble;

import java.util.List;

/**
 * iBeacon 掃描清單
 */
public interface ZALDETOListener {
	/**
	 * 掃描到 iBeacon裝置
	 * @param devList  iBeacon裝置清單
	 */
	public void onDeviceFind(List<ZALDETODevice> devList);
}
