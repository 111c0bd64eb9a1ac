package com.velverio.map.ar.common;

import android.util.FloatMath;

/**
 * Represents DCM transform matrix (Euler angles) 
 */
public class DCM {
	
	//Direction cosines of axes of B relative to axes of A
	private float[] _dcmAB = new float[9];
	//Direction cosines of axes of A relative to axes of B
	private float[] _dcmBA = new float[9];
	//Temporary storage
	private float[] _buf = new float[3];
	private float _scale = 1;
	
	/**
	 * Angles are given in degrees, and the constructor converts them to radians. The scale is not
	 * part of the matrices; only the getters apply it.
	 */
	public DCM(float y, float p, float r, float scale) {
		_scale = scale;
		
		float bearing = (float)Math.toRadians(y);
		float pitch = (float)Math.toRadians(p);
		float roll = (float)Math.toRadians(r);

		//AB[1,1]
		_dcmAB[0] = FloatMath.cos(pitch)*FloatMath.cos(bearing);
		//AB[1,2]
		_dcmAB[1] = FloatMath.cos(pitch)*FloatMath.sin(bearing);
		//AB[1,3]
		_dcmAB[2] = -FloatMath.sin(pitch);
		//AB[2,1]
		_dcmAB[3] = (-FloatMath.cos(roll)*FloatMath.sin(bearing) + FloatMath.sin(roll)*FloatMath.sin(pitch)*FloatMath.cos(bearing));
		//AB[2,2]
		_dcmAB[4] = (FloatMath.cos(roll)*FloatMath.cos(bearing) + FloatMath.sin(roll)*FloatMath.sin(pitch)*FloatMath.sin(bearing));
		//AB[2,3]
		_dcmAB[5] = FloatMath.sin(roll)*FloatMath.cos(pitch);
		//AB[3,1]
		_dcmAB[6] = (FloatMath.sin(roll)*FloatMath.sin(bearing) + FloatMath.cos(roll)*FloatMath.sin(pitch)*FloatMath.cos(bearing));
		//AB[3,2]
		_dcmAB[7] = (-FloatMath.sin(roll)*FloatMath.cos(bearing) + FloatMath.cos(roll)*FloatMath.sin(pitch)*FloatMath.sin(bearing));
		//AB[3,3]
		_dcmAB[8] = FloatMath.cos(roll)*FloatMath.cos(pitch);

		//BA[1,1]
		_dcmBA[0] = FloatMath.cos(pitch)*FloatMath.cos(bearing);
		//BA[1,2]
		_dcmBA[1] = (-FloatMath.cos(roll)*FloatMath.sin(bearing) + FloatMath.sin(roll)*FloatMath.sin(pitch)*FloatMath.cos(bearing));
		//BA[1,3]
		_dcmBA[2] = FloatMath.sin(roll)*FloatMath.sin(bearing) + FloatMath.cos(roll)*FloatMath.sin(pitch)*FloatMath.cos(bearing);
		//BA[2,1]
		_dcmBA[3] = FloatMath.cos(pitch)*FloatMath.sin(bearing);
		//BA[2,2]
		_dcmBA[4] = FloatMath.cos(roll)*FloatMath.cos(bearing) + FloatMath.sin(roll)*FloatMath.sin(pitch)*FloatMath.sin(bearing);
		//BA[2,3]
		_dcmBA[5] = (-FloatMath.sin(roll)*FloatMath.cos(bearing) + FloatMath.cos(roll)*FloatMath.sin(pitch)*FloatMath.sin(bearing));
		//BA[3,1]
		_dcmBA[6] =	-FloatMath.sin(pitch);
		//BA[3,2]
		_dcmBA[7] = FloatMath.sin(roll)*FloatMath.cos(pitch);
		//BA[3,3]
		_dcmBA[8] = FloatMath.cos(roll)*FloatMath.cos(pitch);
	}
	/**
	 * Converts the vector from the coordinate system A to the system B 
	 */
	private void _a2b(float[] arr, int offset) {
		float x = arr[offset + 0];
		float y = arr[offset + 1];
		float z = arr[offset + 2];

		// All three components are copied first because the results are written back into the same
		// array, and later rows still need the original values.
		arr[offset + 0] = _dcmAB[0]*x + _dcmAB[1]*y + _dcmAB[2]*z;
		arr[offset + 1] = _dcmAB[3]*x + _dcmAB[4]*y + _dcmAB[5]*z;
		arr[offset + 2] = _dcmAB[6]*x + _dcmAB[7]*y + _dcmAB[8]*z;
	}
	
	/**
	 * Converts the vector from the coordinate system B to the system A
	 */
	private void _b2a(float[] arr, int offset) {
		float x = arr[offset + 0];
		float y = arr[offset + 1];
		float z = arr[offset + 2];

		// _dcmBA is the transpose of _dcmAB, so this undoes _a2b. For y=90, p=0, r=0, converting
		// (1,0,0) with convertAB gives (0,-1,0), and convertBA turns that back into (1,0,0).
		arr[offset + 0] = _dcmBA[0]*x + _dcmBA[1]*y + _dcmBA[2]*z;
		arr[offset + 1] = _dcmBA[3]*x + _dcmBA[4]*y + _dcmBA[5]*z;
		arr[offset + 2] = _dcmBA[6]*x + _dcmBA[7]*y + _dcmBA[8]*z;
	}
	/**
	 * The result stays in the shared _buf until the next convertAB or convertBA call overwrites
	 * it, so read it with getX, getY and getZ right after converting.
	 */
	public void convertAB(float x, float y, float z) {
		_buf[0] = x;
		_buf[1] = y;
		_buf[2] = z;
		_a2b(_buf, 0);
	}
	public void convertBA(float x, float y, float z) {
		_buf[0] = x;
		_buf[1] = y;
		_buf[2] = z;
		_b2a(_buf, 0);
	}
	/**
	 * The scale is applied on every read. With scale 2, a stored value of -1 reads as -2.
	 */
	public float getX() {
		return _buf[0] * _scale;
	}
	public float getY() {
		return _buf[1] * _scale;
	}
	public float getZ() {
		return _buf[2] * _scale;
	}
}
