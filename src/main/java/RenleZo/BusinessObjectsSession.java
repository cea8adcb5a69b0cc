package RenleZo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Holds a configuration string and endpoint and builds procedure calls against them. Many fields
 * are static and shared by all sessions, so each constructor overwrites them and the last one
 * built wins.
 */
public class BusinessObjectsSession {

	public static boolean useNativeJavaCaller = false;
	public static String valueB = "";
	public static String valueC = "";
	public static String valueD = "";
	public static String valueE = "";
	public static String valueF = "";
	public static String valueG = "";
	public static String valueH = "";
	public static String valueI = "";
	public static String valueJ = "";

	/**
	 * Determines whether or not the query string is parsed for POST requests.
	 */
	public static boolean parseQuerystringForPost = true;

    private static Set sessionSet;

	private File[] files;

	public static String platform = "Java";

	private String config;
	private String endpoint;
	private SessionCache sessionCache;
	private SessionState sessionState;
	private String defaultSno;
	private int tokenIndex;
	private Transport transport;

	private static Hashtable sessionRegistry = new Hashtable();
    private static Vector sourceList = new Vector();
    private static Vector propertyBagLists = new Vector();
    private static Vector slotList = new Vector();

	/**
	 * Creates a session for processing requests.
	 *
	 * @param config A list of session properties.
	 * @param endpoint The target endpoint.
	 */
	public BusinessObjectsSession(String config, String endpoint) throws ServiceException {
        // This placeholder is copied into the options of every call created by this session.
        defaultSno = "INVALID_UNDEFINED_SNO";
		// A null config becomes an empty string, so config parsing here and in createCall always
		// gets a string.
		if(config == null) {
			this.config = "";
		} else {
			this.config = config;
		}
		this.endpoint = endpoint;
		final ConnectionSettings sessionConfig = new ConnectionSettings(this.config);
		sessionState = new SessionState(this);
		sessionCache = new SessionCache(sessionState);
		transport = new HttpTransport(this.endpoint, sessionCache);
		// A session setting takes precedence over Defaults, and only "true" in any case enables
		// it.
		useNativeJavaCaller = "true".equalsIgnoreCase(StringUtils.firstNonNull(sessionConfig.get("use_native_java_caller"), Defaults.get("use_native_java_caller")));
		final String plat = StringUtils.firstNonNull(sessionConfig.get("platform"), Defaults.get("platform"));
		if (plat != null) {
			// This platform forces the native caller on, whatever the setting above says.
			if (plat.equalsIgnoreCase("google_app_engine")){
				useNativeJavaCaller = true;
			}
			platform = plat;
		}
		// A missing or empty value leaves SecurityProperties untouched. Otherwise the value is
		// stored and read back, and setMode(1) runs only when the read-back value is not true.
		final String managedSecurityAPI = StringUtils.firstNonNull(sessionConfig.get("use_managed_security_api"), Defaults.get("use_managed_security_api"));
		if (!StringUtils.isEmpty(managedSecurityAPI)) {
			SecurityProperties sp = new SecurityProperties();
			sp.config("UseManagedSecurityAPI" + '=' + managedSecurityAPI);
			if (!StringUtils.isTrue(sp.config("UseManagedSecurityAPI"), false))
				sp.setMode(1);
		}
		final String parseQuerystring = StringUtils.firstNonNull(sessionConfig.get("parse_querystring_for_post_request"), Defaults.get("parse_querystring_for_post_request"));
		// A missing or empty setting keeps the current static value; true is passed as the
		// fallback to parseBoolean.
		if (!StringUtils.isEmpty(parseQuerystring)) {
			parseQuerystringForPost = StringUtils.parseBoolean(parseQuerystring, true);
		}		
	}

	public Transport getTransport() {
		return transport;
	}

	public String getConfig() {
		return config;
	}

	public SessionCache getSessionCache() {
		return sessionCache;
	}

	public SessionState getSessionState() {
		return sessionState;
	}

	/**
	 * Creates a procedure call for execution in the current session.
	 *
	 * @param script The script to run.
	 * @param output The output stream.
	 * @param errorOutput The second output stream.
	 * @param options The request options.
	 * @param metadata The call mode.
	 */
	public ProcedureCall createCall(CallScript script, OutputStream output, OutputStream errorOutput, RequestOptions options, int metadata) {
		RequestContext context = new RequestContext(this, script, output, errorOutput, options, metadata);
		final HttpRequestInfo request = ContextHolder.current();
		// Request-derived values are set only when there is a current HTTP request and metadata is
		// not 8.
		if (request != null && request.getRequest() != null && metadata != 8) {
				setRssLink(context);
				final String httpMethod = request.getRequest().getMethod().toLowerCase();
				final String overrideHttpMethod = request.getRequest().getHeader("X-HTTP-Method");
				// X-HTTP-Method overrides the method only for POST; both the stored method and the
				// user agent are lowercased.
				if (httpMethod.equalsIgnoreCase("post") && overrideHttpMethod != null) {
					context.getCurrentItem().setValue("data:httpmethod", overrideHttpMethod.toLowerCase());
				} else {
					context.getCurrentItem().setValue("data:httpmethod", httpMethod.toLowerCase());
				}
				final String useragent = request.getRequest().getHeader("User-Agent");
				if (useragent != null) {
					context.getCurrentItem().setValue("data:useragent", useragent.toLowerCase());
				}
		}
		context.options.endpoint = endpoint;
		// The config is parsed again for each call. Only proxy keys that are present overwrite the
		// options; absent keys keep what RequestContext set.
		final ConnectionSettings connectionConfig = new ConnectionSettings(config);
		final String proxyServer = connectionConfig.get("proxy_server");
		if (proxyServer != null) {
			context.options.proxyServer = proxyServer;
		}
		final String proxyPort = connectionConfig.get("proxy_port");
		if (proxyPort != null) {
			context.options.proxyPort = proxyPort;
		}
		final String proxyUser = connectionConfig.get("proxy_user");
		if (proxyUser != null) {
			context.options.proxyUser = proxyUser;
		}
		final String proxyPassword = connectionConfig.get("proxy_password");
		if (proxyPassword != null) {
			context.options.proxyPassword = proxyPassword;
		}
		final String proxySsl = connectionConfig.get("proxy_ssl");
		if (proxySsl != null) {
			context.options.proxySsl = proxySsl;
		}
		final String proxyAuthScheme = connectionConfig.get("proxy_authscheme");
		if (proxyAuthScheme != null) {
			context.options.proxyAuthScheme = proxyAuthScheme;
		}
		final String proxyAuto = connectionConfig.get("proxy_auto");
		if (proxyAuto != null) {
			context.options.proxyAuto = proxyAuto;
		}
		final String sslProtocols = connectionConfig.get("ssl_enabled_protocols");
		if (sslProtocols != null) {
			context.options.sslProtocols = UrlUtil.parseProtocols(sslProtocols);
		}
		context.options.baseConfig = config;
		context.options.sno = defaultSno;
		return new ProcedureExecutor(context);
	}

	private static void setRssLink(RequestContext context) {
		String url = context.getUrl();
		final String encodedUrl = UrlUtil.encode(url);
		final PropertyStore meta = context.getSection("_meta");
		meta.setValue("rss:link", UrlUtil.getRssBase() + "?@html");
		context.options.rssTarget = encodedUrl;
	}

	/**
	 * Binds parameter values for execution of a call.
	 *
	 * @param call The target call context.
	 * @param formData The parameter key-value map.
	 * @throws ServiceException If an invalid state is encountered during processing.
	 */
	public static void bindParameters(RequestContext call, Map formData) throws ServiceException {
		// All earlier _input values are cleared first, so the call carries only the parameters in
		// this map.
		final PropertyStore input = call.getSection("_input");
		input.reset("*");
		if (formData != null) {
			for (Enumeration en = Collections.enumeration(formData.keySet()); en.hasMoreElements();) {
				String name = (String)en.nextElement();
				final Object value = MapHelper.getValue(formData, name);
				// Names that UrlUtil.lookup does not recognise are encoded with encodeKey;
				// recognised names are kept as given.
				if (UrlUtil.lookup(name) == null)
					{
					name = StringUtils.encodeKey(name);
					}
				if (value instanceof String) {
					input.addValue(name, (String)value);
				} else
				if (value instanceof List) {
					final List arr = (List)value;
					for (final Iterator itr = arr.iterator(); itr.hasNext(); ) {
						input.addValue(name + "#", (String)itr.next());
					}
				} else
				if (value instanceof InputStream) {
					// Stream values are registered under "stream:" + name, not in _input; values
					// of any other type are ignored.
					call.addInputStream("stream:" + name, (InputStream)value);
				} else
				if (value instanceof OutputStream) {
					call.addOutputStream("stream:" + name, (OutputStream)value);
				}
			}
		}
		// prepare runs after all values are bound, and the RSS link is set again afterwards.
		call.prepare();
		setRssLink(call);
	}

	/**
	 * A second call does nothing more. Afterwards getSessionState and getSessionCache return null,
	 * while the transport is kept.
	 */
	public void release() {
		if (sessionState != null)
			sessionState.release();
		sessionState = null;
		sessionCache = null;
	}

	@Override
	public void finalize() throws Throwable {
		release();
		super.finalize();
	}

	public static Hashtable getSessionRegistry() {
		return sessionRegistry;
	}

    /**
     * The match is on the exact runtime class, not on subclasses. The last matching index is
     * returned, or -1 if none matches.
     */
    public static int indexOfSourceClass(Source source) {
        int src = -1;
        final Class sourceClass = source.getClass();
        for (int i = 0; i < BusinessObjectsSession.sourceList.size(); i++) {
            final Source listItem = (Source) BusinessObjectsSession.sourceList.get(i);
            final Class listItemClass = listItem.getClass();
            if (sourceClass == listItemClass) {
                src = i;
            }
        }
        return src;
    }

    /**
     * A src of -1 gives null, and a null entry at a valid index gives an empty array. An index
     * past the end makes Vector.get throw.
     */
    public static PropertyBag[] getPropertyBags(int src) {
        PropertyBag[] bags = null;
        if (src != -1) {
            bags = (PropertyBag[]) BusinessObjectsSession.propertyBagLists.get(src);
            if (bags == null)
            {
            	bags = new PropertyBag[0];
            }
        }
        return bags;
    }
    
    /**
     * The list is padded with null entries so slot becomes a valid index; a negative slot throws.
     */
    public static void setSlot(PropertyBag bag, int slot) {
        if (slot >= BusinessObjectsSession.slotList.size()) {
            BusinessObjectsSession.slotList.setSize(slot + 1);
        }
        BusinessObjectsSession.slotList.set(slot, bag);
    }

}
