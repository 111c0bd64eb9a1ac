/*
 * Holds one scan result (address, signal strength and raw record), plus the UUID, major and minor
 * that parsePack decodes from fixed offsets in that record. hashCode and packString work from the
 * raw fields alone, so they give results before parsing.
 */
package com.velverio.map.ble;

import java.io.Serializable;
import java.util.UUID;

public class ZALDETODevice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _mac;
	private String _uuid;
	private int _major;
	private int _minor;
	private int _rssi;
	private byte[] _pack;// raw scan record of this device

	public ZALDETODevice(String mac, int rssi, byte[] pack) {
		_mac = mac;
		_rssi = rssi;
		_pack = pack;
	}

	/**
	 * Must run before getUUID, getMajor or getMinor return decoded values; a record shorter than
	 * 29 bytes makes it throw ArrayIndexOutOfBoundsException.
	 */
	public void parsePack(){
		// 9 bytes of long for UUID high digits
		// 17 bytes of long for UUID low digits
		// 25 short is major
		// 27 is short of minor
		long mostSigBits=byteToLong(_pack,9);
		long leastSigBits=byteToLong(_pack,17);
		short major=byteToShort(_pack,25);
		short minor=byteToShort(_pack,27);
		UUID uid=new UUID(mostSigBits,leastSigBits);
		_uuid=uid.toString();
		// Masking turns the signed short into 0..65535, so bytes FF FF give 65535 rather than -1.
		_major=major&0xFFFF;
		_minor=minor&0xFFFF;
	}
	
	public String getMac() {
		return _mac;
	}

	public String getUUID() {
		return _uuid;
	}

	public int getMajor() {
		return _major;
	}
	
	public int getMinor() {
		return _minor;
	}
	
	public int getRssi() {
		return _rssi;
	}

	/**
	 * Reads eight bytes big-endian: b[off] becomes the top byte and b[off+7] the lowest, and
	 * masking each with 0xff keeps sign extension out of the shifted values.
	 */
	private static long byteToLong(byte[] b, int off) {
		long s0 = b[off+7] & 0xff;
		long s1 = b[off+6] & 0xff;
		long s2 = b[off+5] & 0xff;
		long s3 = b[off+4] & 0xff;
		long s4 = b[off+3] & 0xff;
		long s5 = b[off+2] & 0xff;
		long s6 = b[off+1] & 0xff;
		long s7 = b[off+0] & 0xff;
		s1 <<= 8;
		s2 <<= 16;
		s3 <<= 24;
		s4 <<= 32;
		s5 <<= 40;
		s6 <<= 48;
		s7 <<= 56;
		return s0 | s1 | s2 | s3 | s4 | s5 | s6 | s7;
	}
	
	/**
	 * Same big-endian order for two bytes: 0x01 0x02 yields 0x0102, which is 258.
	 */
	private static short byteToShort(byte[] b, int off) {
		short s0 = (short) (b[off+1] & 0xff);
		short s1 = (short) (b[off+0] & 0xff);
		 s1 <<= 8;
		 return (short) (s0|s1);
	}

	@Override
	public int hashCode() {
		return _mac.hashCode();
	}
	
	@Override
	public String toString() {
		return String.format("bledev:\n\tUUID:%s\n\tMajor:%d\n\tMinor:%d\n\tRssi:%d", _uuid,_major,_minor,_rssi);
	}

	public String packString() {
		StringBuilder sb = new StringBuilder();
		if (_pack != null) {
			for (byte b : _pack) {
				long i = b & 0xFF;
				// Each byte prints as unsigned hex without padding, so 0x0A appears as "a".
				sb.append(Long.toHexString(i)).append(" ");
			}
		}
		return sb.toString();
	}
}
