package RenleZo;

final class KeywordFilter {
	private static final int[] CHECK = { 91, 92,
			8, 6, 3, 2, -5, 4, 5, -6, 16, 12,
			93, 2004, -4, -3, -2, 66647, };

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
