package com.galtefen.vdp.storage.tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A select built of its tables, columns and constraints, and the expressions of the H2 dialect.
 */
public class SQLQuery {

	/** the most rows to read, all of them when 0 */
	public int count;

	private String tables;

	private String columns;

	private final List<String> constraints = new ArrayList<>();

	private final List<Object> parameters = new ArrayList<>();

	public SQLQuery() {
	}

	public SQLQuery(String tables, String columns) {
		this.tables = tables;
		this.columns = columns;
	}

	public void addConstraint(String column, String operator, Object value, int sqlType) {
		addConstraint(column + " " + operator + " ?", value);
	}

	/**
	 * Adds a condition written in SQL, with the values of its parameters.
	 */
	public void addConstraint(String condition, Object... values) {
		constraints.add("(" + condition + ")");
		parameters.addAll(Arrays.asList(values));
	}

	public String toSQL() {
		return "SELECT " + columns + " FROM " + tables + (constraints.isEmpty() ? "" : " WHERE " + String.join(" AND ", constraints))
				+ (count > 0 ? " FETCH FIRST " + count + " ROWS ONLY" : "");
	}

	public List<Object> getParameters() {
		return parameters;
	}

	public String stringConcat(String[] values) {
		return "CONCAT(" + String.join(", ", values) + ")";
	}

	public String stringSubstring(String value, String start, String length) {
		return "SUBSTRING(" + value + ", " + start + ", " + length + ")";
	}

	public String stringLength(String value) {
		return "LENGTH(" + value + ")";
	}

	public String castToString(String value) {
		return "CAST(" + value + " AS VARCHAR)";
	}
}
