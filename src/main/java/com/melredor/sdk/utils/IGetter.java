/*
 * Receives the outcome of one OAID lookup: the OAID, or why there is none.
 */
package com.melredor.sdk.utils;

/**
 * OAID 获取结果回调
 */
public interface IGetter {
	void onOAIDGetComplete(String oaid);

	void onOAIDGetError(Exception e);
}
