// Stand-in for the web site engine's resources: the URI types of its objects
package com.galtefen.easysite.resources;

public class EasySiteResourceExtension {

	public static final String[] URI_PREFIXES = { "site", "page", "article", "section" };
}
