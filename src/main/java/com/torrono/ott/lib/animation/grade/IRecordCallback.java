/*
 * Single-method callback that passes one int value through onRecord.
 */
package com.torrono.ott.lib.animation.grade;

public interface IRecordCallback {
	void onRecord(int value);
}
