package RenleZo;

import java.util.Map;

// POST {url}/logon/long with the session's user and password; the reply's attr is the logon token.
class LogonTokenRequest extends RestRequest {
    LogonTokenRequest() {
        super("POST", "{url}/logon/long", "/attrs");
    }

    @Override
    String resolve(Map<String, String> params) {
        // Each value passes through StringUtils.encodeString before going into the XML; authtype
        // defaults to secEnterprise.
        body = "<attrs xmlns=\"http://www.sap.com/rws/bip\"><attr name=\"userName\" type=\"string\">" + StringUtils.encodeString(params.get("user"))
                + "</attr><attr name=\"password\" type=\"string\">" + StringUtils.encodeString(params.get("password"))
                + "</attr><attr name=\"auth\" type=\"string\">" + StringUtils.encodeString(params.getOrDefault("authtype", "secEnterprise"))
                + "</attr></attrs>";
        // The body is set first, then RestRequest resolves the address.
        return super.resolve(params);
    }
}
