/*
 * Decides whether a scanned device is kept. It must match one of the listed UUIDs, ignoring case,
 * when any are set. Its major and minor must be equal unless those are -1, and its signal strength
 * must be at least the minimum unless that is 0.
 */
package com.velverio.map.ble;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ZALDETOFilter {
	private List<String> _uuidList;
	private int _major;
	private int _minor;
	private int _rssi;

	public ZALDETOFilter(String uuid, int major, int minor, int rssi) {
		_uuidList=null;
		if (uuid!=null){
			_uuidList=new ArrayList<String> ();
			_uuidList.add(uuid);
		}
		
		_major = major;
		_minor = minor;
		_rssi = rssi;
	}
	
	public ZALDETOFilter(String uuid) {
		// -1 for major and minor and 0 for rssi make those checks always pass, leaving only the
		// UUID test.
		this(uuid,-1, -1, 0);
	}
	
	public void appendUUID(String uuid){
		if (_uuidList==null){
			_uuidList=new ArrayList<String> ();
		}
		_uuidList.add(uuid);
	}
	
	public UUID getUUID(){
		if (_uuidList==null){
			return null;
		} else {
			String uuidString=_uuidList.get(0);
			// Uses only the first listed UUID; a malformed string throws IllegalArgumentException.
			return UUID.fromString(uuidString);
		}
	}

	public boolean isPass(ZALDETODevice dev) {
		return isPass(dev.getUUID(), dev.getMajor(), dev.getMinor(), dev.getRssi());
	}

	public boolean isPass(String UUID, int major, int minor, int rssi) {
		if (this._uuidList!=null){
			boolean noMatch=true;
			for(String u:_uuidList){
				// A device whose UUID is null never matches, since equalsIgnoreCase(null) is
				// false.
				if (u.equalsIgnoreCase(UUID)){
					noMatch=false;
					break;
				}
			}
			if (noMatch){
				return false;
			}
		}
		
		if ( (-1!=_major && major!=_major)
				|| (-1 != _minor && minor!=_minor)
				|| (0!=_rssi && rssi<_rssi)
			){
			return false;
		}
		return true;
	}
}
