/*
 * Rotates 3-vectors between two frames using a matrix built once from bearing, pitch and roll in
 * degrees. a2b applies that matrix and b2a its transpose, both in place on a flat array.
 */
package com.velverio.map.utils;

public class DCM {
	/**
	 * Row-major 3x3 matrix, with entries 0-2 forming the first row, following a Z-then-Y-then-X
	 * (bearing, pitch, roll) Euler rotation.
	 */
	private double[] _dcmAB; 
	private double[] _dcmBA;
	
	public DCM(double bearing, double pitch, double roll) {
		_dcmAB = new double[9];
		_dcmBA = new double[9];
		
		// Angles arrive in degrees, but the Math trig functions take radians.
		double head = Math.toRadians(bearing);
		double pitchRad = Math.toRadians(pitch);
		double rollRad = Math.toRadians(roll);
		
		_dcmAB[0] = Math.cos(pitchRad)*Math.cos(head);
		_dcmAB[1] = Math.cos(pitchRad)*Math.sin(head);
		_dcmAB[2] = -Math.sin(pitchRad);
		
		_dcmAB[3] = -Math.cos(rollRad)*Math.sin(head)+Math.sin(rollRad)*Math.sin(pitchRad)*Math.cos(head);
		_dcmAB[4] = Math.cos(rollRad)*Math.cos(head)+Math.sin(rollRad)*Math.sin(pitchRad)*Math.sin(head);
		_dcmAB[5] = Math.sin(rollRad)*Math.cos(pitchRad);
		
		_dcmAB[6] = Math.sin(rollRad)*Math.sin(head)+Math.cos(rollRad)*Math.sin(pitchRad)*Math.cos(head);
		_dcmAB[7] = -Math.sin(rollRad)*Math.cos(head)+Math.cos(rollRad)*Math.sin(pitchRad)*Math.sin(head);
		_dcmAB[8] = Math.cos(rollRad)*Math.cos(pitchRad);
		
		// inverse rotation: transpose of _dcmAB
		_dcmBA[0] = Math.cos(pitchRad)*Math.cos(head);
		_dcmBA[1] = -Math.cos(rollRad)*Math.sin(head)+Math.sin(rollRad)*Math.sin(pitchRad)*Math.cos(head);
		_dcmBA[2] = Math.sin(rollRad)*Math.sin(head)+Math.cos(rollRad)*Math.sin(pitchRad)*Math.cos(head);
		
		_dcmBA[3] = Math.cos(pitchRad)*Math.sin(head);
		_dcmBA[4] = Math.cos(rollRad)*Math.cos(head)+Math.sin(rollRad)*Math.sin(pitchRad)*Math.sin(head);
		_dcmBA[5] = -Math.sin(rollRad)*Math.cos(head)+Math.cos(rollRad)*Math.sin(pitchRad)*Math.sin(head);
		
		_dcmBA[6] = -Math.sin(pitchRad);
		_dcmBA[7] = Math.sin(rollRad)*Math.cos(pitchRad);
		_dcmBA[8] = Math.cos(rollRad)*Math.cos(pitchRad);
	}
	
	/**
	 * Overwrites coords[offset..offset+2] with the rotated vector, so offset+2 must lie inside the
	 * array. Example: bearing 90 with pitch and roll 0 maps (1,0,0) to (0,-1,0).
	 */
	public void a2b(double[] coords, int offset) {
		// All three components are read first because each output row uses the original x, y and
		// z.
		double x = coords[offset+0];
		double y = coords[offset+1];
		double z = coords[offset+2];
		
		coords[offset+0] = _dcmAB[0]*x + _dcmAB[1]*y + _dcmAB[2]*z;
		coords[offset+1] = _dcmAB[3]*x + _dcmAB[4]*y + _dcmAB[5]*z;
		coords[offset+2] = _dcmAB[6]*x + _dcmAB[7]*y + _dcmAB[8]*z;
	}
	
	/**
	 * Undoes a2b on the same instance, since a rotation matrix's transpose is its inverse; it uses
	 * the same in-place layout and bounds.
	 */
	public void b2a(double[] coords, int offset) {
		double x = coords[offset+0];
		double y = coords[offset+1];
		double z = coords[offset+2];
		
		coords[offset+0] = _dcmBA[0]*x + _dcmBA[1]*y + _dcmBA[2]*z;
		coords[offset+1] = _dcmBA[3]*x + _dcmBA[4]*y + _dcmBA[5]*z;
		coords[offset+2] = _dcmBA[6]*x + _dcmBA[7]*y + _dcmBA[8]*z;
	}
}
