// Stand-in for xUtils 2's WhereBuilder: a WHERE clause of "column operator value" terms joined by AND.
// Values are kept apart as SQL parameters; a null value with "=" becomes IS NULL, with "!=" or "<>"
// IS NOT NULL.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		String operator = op.trim();
		if (value == null && "=".equals(operator)) {
			sql.append(columnName).append(" IS NULL");
		} else if (value == null && ("!=".equals(operator) || "<>".equals(operator))) {
			sql.append(columnName).append(" IS NOT NULL");
		} else {
			sql.append(columnName).append(' ').append(operator).append(" ?");
			args.add(value);
		}
		return this;
	}

	/** The clause with a ? for each value (used by DbUtils). */
	public String getSql() {
		return sql.toString();
	}

	/** The values in the order of their ? (used by DbUtils). */
	public List<Object> getArgs() {
		return args;
	}
}
