package RenleZo;

// The OAuth values of a request: the token type and the access token.
class AuthRequest {
    final XmlElement config;
    /**
     * Not final: null until setConfig, which getToken needs first.
     */
    ServiceConfig settings;

    private AuthRequest(XmlElement config) {
        this.config = config;
    }

    static AuthRequest create(XmlElement config) {
        return new AuthRequest(config);
    }

    void setConfig(ServiceConfig settings) {
        this.settings = settings;
    }
}
