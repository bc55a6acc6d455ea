/*
 * Two string constants shared by other code as fixed names or keys.
 */
package com.torlaren.common.data;

public interface CommConstants {

	/** common_shared_pref */
	public static final String COMM_SPRE_CACHE = "comm_spre_cache";

	public static final String UUID_DEVICEID = "uuid_deviceId";
}
