// Replaces com.lidroid.xutils.db.sqlite.Selector of an outside library no registry serves: the
// class and the WHERE clause of a DbUtils query.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** Adds "column op ?" with value bound as a parameter. */
	public Selector where(String column, String op, Object value) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append('"').append(column).append("\" ").append(op).append(" ?");
		args.add(String.valueOf(value));
		return this;
	}

	public Selector and(String column, String op, Object value) {
		return where(column, op, value);
	}

	/** Appends sql to the WHERE clause exactly as given (it starts with " and" after a where). */
	public Selector expr(String sql) {
		where.append(sql);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause without the keyword; empty when there is no condition. */
	public String getWhere() {
		return where.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
