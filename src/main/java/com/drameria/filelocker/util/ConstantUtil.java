/*
 * Holds one process-wide static flag, which starts as false each time the process starts.
 */
package com.drameria.filelocker.util;

public class ConstantUtil {
	/** Set by MainGroupActivity once the ads are removed; AdManagerUtil then shows none. */
	public static boolean IS_REMOVE_AD_SUCCESS = false;
}
