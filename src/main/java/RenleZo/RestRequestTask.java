package RenleZo;

// The REST request that request properties describe (url, requesttype, repeatelementxpath, elementpath/elementname).
class RestRequestTask {
    XmlElement[] run(RestClient client, XmlElement properties) throws ServiceException {
        // Every property value goes to RestClient.request as its settings.
        return client.request(properties.getValues());
    }
}
