/*
 * Keeps speed limits in shared static fields. calcSpeed returns |puls*1000/time| by integer
 * division, so puls 48 and time 2000 give 24, and a time of 0 throws ArithmeticException.
 */
package com.velbetor.android.btslider;

public class SysConfig {
	public static int max1Speed = 9600;
	public static int max2Speed = 4800;
	public static int max3Speed = 4800;
	


	public static int min1Speed = 4;
	public static int min2Speed = 2;
	public static int min3Speed = 2;



	public static int calcSpeed(int time, int puls) {

		int speed = Math.abs((puls * 1000) / time);

		return speed;
	}
}
