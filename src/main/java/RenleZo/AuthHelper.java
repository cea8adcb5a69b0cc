package RenleZo;

final class AuthHelper {
    private AuthHelper() {
    }

    // Sets what the config leaves unset: a Bearer token type.
    static void configure(XmlElement config) {
        // An empty or missing tokentype becomes Bearer; any other type is kept.
        if (StringUtils.isEmpty(config.get("tokentype")))
            config.set("tokentype", "Bearer");
    }

    // The Authorization header value: the token type and the OAuth access token, else the token.
    static String getToken(AuthRequest request, String method, String url) {
        String token = request.settings.getString("oauthaccesstoken");
        // The OAuth access token wins when set; settings must be given by setConfig first, as in
        // "Bearer " + token.
        return request.config.get("tokentype") + " " + (StringUtils.isEmpty(token) ? request.settings.getString("token") : token);
    }
}
