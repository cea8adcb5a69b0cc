/*
 * Exposes typed connection settings read from a ConnectionProperties source. Each getter parses
 * its value on first use and caches it in a nullable field, so later calls skip parsing. Parse
 * failures fall back to a default, except in getCulture, which declares StackException and catches
 * nothing. RealDB is read from the environment rather than from the source.
 */
package RenleZo;

import java.util.Locale;

public class ConnectionSettings {
	private ConnectionProperties source;

	private Integer verbosity;
	private Boolean queryPassthrough;
	private Boolean disableTelemetry;
	private Boolean realDb;
	private Boolean upperCaseIdentifiers;
	private Locale culture;

	public ConnectionSettings(ConnectionProperties source) {
		this.source = source;
	}

	public ConnectionSettings(String config) {
		this(new ConnectionProperties(config));
	}

	public String get(String name) {
		return source.getString(name);
	}

	public int getVerbosity() {
		// Verbosity is 1 when the property gives no usable number, and also when toInt throws;
		// either way 1 is cached.
		if (verbosity == null) {
			String s = source.getString("Verbosity");
			try {
				verbosity = StringUtils.toInt(s, 1);
			} catch (StackException ignore) {
				verbosity = 1;
			}
		}
		return verbosity;
	}

	public boolean isQueryPassthrough() {
		// The property name itself may be set through QueryPassthroughAlternativeName
		if (queryPassthrough == null) {
			// The inner lookup yields the property name to use, QueryPassthrough by default, and
			// the outer lookup reads that property's value.
			String s = source.getString(
					source.getString(ConnectionKeys.QueryPassthroughAlternativeName, "QueryPassthrough"));
			try {
				queryPassthrough = StringUtils.toBoolean(s, false);
			} catch (StackException ignore) {
				queryPassthrough = false;
			}
		}
		return queryPassthrough;
	}

	public boolean isDisableTelemetry() {
		if (disableTelemetry == null) {
			String s = source.getString("DisableTelemetry");
			// An empty connection property falls back to a global DisableTelemetry setting, whose
			// own default is the text false.
			if (StringUtils.isEmpty(s)) {
				s = StringUtils.getSetting("DisableTelemetry", "false");
			}

			try {
				disableTelemetry = StringUtils.toBoolean(s, false);
			} catch (StackException ignore) {
				disableTelemetry = false;
			}
		}
		return disableTelemetry;
	}

	public boolean isRealDb() {
		if (realDb == null) {
			// Only the text TRUE, in any letter case, enables this.
			realDb = StringUtils.equalsIgnoreCase(Environment.getProperty("RealDB"), "TRUE");
		}
		return realDb;
	}

	public boolean isUpperCaseIdentifiers() {
		if (upperCaseIdentifiers == null) {
			upperCaseIdentifiers = source.getBoolean("UpperCaseIdentifiers", false);
		}
		return upperCaseIdentifiers;

	}

	public Locale getCulture() throws StackException {
		if (culture == null) {
			String s = source.getString("culture");

			// culture wins; CultureName is read only when culture is empty.
			if (StringUtils.isEmpty(s))
				s = source.getString(ConnectionKeys.CultureName, null);

			culture = LocaleParser.parseLocale(s);
		}
		return culture;
	}
}
