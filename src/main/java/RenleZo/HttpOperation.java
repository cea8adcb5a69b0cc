package RenleZo;

import java.util.Map;

// One HTTP operation a connection runs as its OpSettings option: address, method, content type and how the reply is read.
class HttpOperation {
    XmlElement options;
    Map<String, String> settings;
    /**
     * method defaults to GET; setMethod upper-cases, so "post" is stored as POST.
     */
    String url, method = "GET", contentType;
    /**
     * Replies are read as XML unless setResponseType says otherwise.
     */
    ResponseType responseType = ResponseType.XML;

    void init(XmlElement options, Map<String, String> settings) {
        this.options = options;
        this.settings = settings;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setMethod(String method) {
        this.method = method.toUpperCase();
    }

    void setContentType(String contentType) {
        this.contentType = contentType;
    }

    void setResponseType(ResponseType type) {
        responseType = type;
    }
}
