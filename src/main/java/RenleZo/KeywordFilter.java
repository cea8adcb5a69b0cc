/*
 * check scans CHECK in order and answers on the first code it meets, true for token and false for
 * keyword; for example, check(Types.DOUBLE, Types.DATE) is true, and equal codes give false.
 */
package RenleZo;

import java.sql.Types;

final class KeywordFilter {
	private static final int[] CHECK = { Types.DATE, Types.TIME,
			Types.DOUBLE, Types.FLOAT, Types.DECIMAL, Types.NUMERIC, Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BOOLEAN, Types.VARCHAR,
			Types.TIMESTAMP, Types.BLOB, Types.LONGVARBINARY, Types.VARBINARY, Types.BINARY, 66647, };

	public static boolean check(int keyword, int token) {
		for (int i = 0; i < CHECK.length; i++) {
			if (CHECK[i] == keyword)
				return false;
			if (CHECK[i] == token)
				return true;
		}
		return false;
	}
}
