package com.galtefen.vdoc;

import com.galtefen.vdoc.messaging.services.TriggerService;

/**
 * Hands out the services the start deployed (held by VDocManagers).
 */
public class VDocServices {

	public static <T> T get(Class<T> type) {
		return VDocManagers.get(type);
	}

	public static TriggerService getTriggerService() { return get(TriggerService.class); }
}
