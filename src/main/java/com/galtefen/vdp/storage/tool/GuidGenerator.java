/*
 * Gives a new random UUID, as its 36-character text form, on each call.
 */
package com.galtefen.vdp.storage.tool;

import java.util.UUID;

public class GuidGenerator {

	public static Object generate() {
		return UUID.randomUUID().toString();
	}
}
