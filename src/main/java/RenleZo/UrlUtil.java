package RenleZo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class UrlUtil {
    private UrlUtil() {
    }

    static String encode(String url) {
        // This is form encoding, so for example "a b/c" gives "a+b%2Fc".
        return URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    // Where RSS links of results point.
    static String getRssBase() {
        return "rss.rsb";
    }

    // The query option a reserved name (@json, @top, ...) stands for, or null for an ordinary name.
    static String lookup(String name) {
        // For example, "@JSON" gives "json" and "json" gives null.
        return name.startsWith("@") ? name.substring(1).toLowerCase() : null;
    }

    static String[] parseProtocols(String protocols) {
        // Spaces are removed first, so "http, ftp" is split as "http,ftp".
        return StringUtils.split(protocols.replace(" ", ""), ",");
    }
}
