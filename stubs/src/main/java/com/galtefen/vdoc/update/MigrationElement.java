// Stand-in for the platform's migration element: a packaging file (&lt;packaging name version&gt;) with its update tasks and SQL, against the installed version.
package com.galtefen.vdoc.update;

import com.galtefen.vdp.utils.XMLUtil;

import java.util.List;

import org.w3c.dom.Element;

public class MigrationElement {

	private final Element packaging;

	/** the version installed in the database, null for none */
	private final String installedVersion;

	public MigrationElement(Element packaging, String installedVersion) {
		this.packaging = packaging;
		this.installedVersion = installedVersion;
	}

	public String getName() {
		return packaging.getAttribute("name");
	}

	public boolean isPackage() {
		return !packaging.getAttribute("version").isEmpty();
	}

	public String getPackageName() {
		return getName();
	}

	public String getPackageVersion() {
		return packaging.getAttribute("version");
	}

	public boolean isFreshInstall() {
		return installedVersion == null;
	}

	public boolean isMigrationNeeded() {
		return !getPackageVersion().equals(installedVersion);
	}

	/**
	 * @param order init, first or last
	 * @return the &lt;tasks&gt;&lt;order&gt;&lt;extension&gt; elements
	 */
	public List<Element> getTaskExtensions(String order) {
		return XMLUtil.selectChildNodes(packaging, "tasks", order, "extension");
	}

	/**
	 * @return the &lt;database&gt;&lt;sql&gt; elements
	 */
	public List<Element> getStatements() {
		return XMLUtil.selectChildNodes(packaging, "database", "sql");
	}
}
