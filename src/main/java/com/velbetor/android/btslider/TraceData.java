/*
 * Holds three int arrays, each starting as a one-element zero array. The getters return, and the
 * setters store, the array references themselves, so every caller shares the same array.
 */
package com.velbetor.android.btslider;

public class TraceData {

	private int[] keyframeA = new int[1];
	private int[] keyframeB = new int[1];
	private int[] iframe = new int[1];

	public int[] getIframe() {
		return iframe;
	}

	public void setIframe(int[] iframe) {
		this.iframe = iframe;
	}

	public int[] getKeyframeB() {
		return keyframeB;
	}

	public void setKeyframeB(int[] keyframeB) {
		this.keyframeB = keyframeB;
	}

	public int[] getKeyframeA() {
		return keyframeA;
	}

	public void setKeyframeA(int[] keyframeA) {
		this.keyframeA = keyframeA;
	}

}
