package RenleZo;

// The options of a call: its endpoint, proxy and TLS settings, the session's config and the RSS target.
public class RequestOptions {
    /**
     * Every setting is kept as text, the proxy port included.
     */
    String endpoint, proxyServer, proxyPort, proxyUser, proxyPassword, proxySsl, proxyAuthScheme, proxyAuto;
    String[] sslProtocols;
    String baseConfig, sno, rssTarget;
}
