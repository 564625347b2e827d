package com.galtefen.dao;

import com.galtefen.vdocportal.util.ThreadLocalHelper;

/**
 * The data access state of the current thread.
 */
public class DaoThreadLocal {

	public static void init() {
		ThreadLocalHelper.setObject("dao.initialized", Boolean.TRUE);
	}

	public static void clear() {
		ThreadLocalHelper.clear();
	}
}
