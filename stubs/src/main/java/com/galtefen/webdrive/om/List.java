// Stand-in for the webdrive object model: a list of options of a library
package com.galtefen.webdrive.om;

public interface List {

	String getName();
}
