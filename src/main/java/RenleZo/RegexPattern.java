package RenleZo;

import java.util.regex.Pattern;

/**
 * Compiles a regular expression, mapping option bits (1, 2, 4) to java.util.regex.Pattern flags.
 */
/* package */ class RegexPattern
{
	private int flags = 0;
	private Pattern pattern = null;

	public RegexPattern(String pattern)
	{
		this(pattern, 0);
	}

	public RegexPattern(String pattern, int flags)
	{
		// Bits other than 1, 2 and 4 are ignored. For example, flags 5 gives DOTALL |
		// CASE_INSENSITIVE.
		this.flags = 0;

		if((flags & 1) == 1)
		{
			this.flags |= Pattern.DOTALL;
		}
		if((flags & 2) == 2)
		{
			this.flags |= Pattern.MULTILINE;
		}

		if((flags & 4) == 4)
		{
			this.flags |= Pattern.CASE_INSENSITIVE;
		}

		// An invalid pattern makes Pattern.compile throw PatternSyntaxException.
		this.pattern = Pattern.compile(pattern, this.flags);
	}

	public RegexMatcher matcher(String input)
	{
		return new RegexMatcher(input, pattern.matcher(input));
	}
}
