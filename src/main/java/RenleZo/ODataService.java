/*
 * Talks to an OData service over HTTP: it reads format, version and URL options from a
 * ServiceConfig, builds request URLs, and routes responses into parser callbacks. loadMetadata
 * parses a feed, a local metadata file or the $metadata document and keeps the MetadataResult for
 * getResult. loadServiceDocument sends the service root to a ServiceDocumentParser. Both send
 * through sendRequest, which adds OAuth tokens, runs the request and maps some HTTP failures (401,
 * 403, 404, 429) to specific exceptions. The odataVersion, format, charset and serviceUrl fields
 * are shared state: setODataVersion, setFormat and earlier loads change the headers and URLs built
 * afterwards.
 */
package RenleZo;

import java.util.Hashtable;
import java.util.Locale;

public class ODataService {
   protected ServiceConfig settings;
   protected Hashtable<String, Object> properties = new Hashtable<String, Object>();
   protected String charset = "utf-8";
   protected String serviceUrl = "";
   protected String format = "";
   protected String dateFormat = "yyyy-MM-dd";
   protected String timeFormat = "HH:mm:ss";
   protected String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
   protected String dateTimeOffsetFormat = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
   protected String convertToTimezone = null;
   /**
    * -1 stands for auto: applyVersionHeaders sends no version header below 2.0, and buildUrl
    * treats the value as pre-4.0 when choosing the inline count syntax.
    */
   protected double odataVersion = -1;
   protected Clock clock = new Clock();
   protected boolean useIdUrl = false;

   /**
    * Set by loadMetadata and kept until clearResult; null before any load.
    */
   private MetadataResult result = null;

   public MetadataResult getResult() {
      return result;
   }

   public void clearResult() {
      result = null;
   }

   /**
    * settings stays null here, and methods such as loadMetadata, buildUrl and log read it.
    */
   public ODataService() throws StackException {
   }

   public ODataService(ServiceConfig settings) throws StackException {

      this.settings = settings;

      // Each option overrides its field default only when non-empty, so an empty setting keeps the
      // default pattern.
      if (!StringUtils.isEmpty(this.settings.getString("TimeFormat")))
         timeFormat = this.settings.getString("TimeFormat");
      if (!StringUtils.isEmpty(this.settings.getString("DateTimeFormat")))
         dateTimeFormat = this.settings.getString("DateTimeFormat");
      if (!StringUtils.isEmpty(this.settings.getString("DateFormat")))
         dateFormat = this.settings.getString("DateFormat");
      if (!StringUtils.isEmpty(this.settings.getString("DateTimeOffsetFormat")))
         dateTimeOffsetFormat = this.settings.getString("DateTimeOffsetFormat");
      if (!StringUtils.isEmpty(this.settings.getString("ConvertToTimezone")))
         convertToTimezone = this.settings.getString("ConvertToTimezone");
      // The current value, false, is the fallback passed to toBoolean.
      if (!StringUtils.isEmpty(this.settings.getString("useidurl")))
         useIdUrl = StringUtils.toBoolean(this.settings.getString("useidurl"), useIdUrl);
   }

   // Loads the metadata, either from the feed URL or from the $metadata document
   public void loadMetadata(boolean metadataOnly, boolean sendAccept) throws StackException {
      // charset changes only when the setting is non-empty; sendRequest hands it to the header
      // validator.
      this.setCharset(settings.getString("charset"));

      // A non-empty FeedURL takes priority: the feed itself is parsed for metadata, and no
      // $metadata request is made.
      if (!StringUtils.isEmpty(settings.getString("FeedURL"))) {
         FeedMetadataParser feedReader;
         feedReader = new FeedMetadataParser(settings);
         feedReader.setUrl(settings.getString("FeedURL"));

         HttpRequest request = new HttpRequest(settings.getName(), TaskFilter.createFilter(settings));
         request.setLogger((Logger) settings.getObject("logger"));
         applyVersionHeaders(request);
         sendRequest(settings.getString("FeedURL"), "", request, feedReader, "GET", false, "");
         feedReader.finish();
         result = feedReader.getResult();
      } else {
         // This path always sets format to XML, which also decides the accept header that a later
         // loadServiceDocument sends.
         format = "XML";

         MetadataParser metadataParser;
         metadataParser = new MetadataParser(settings);

         // With odataVersion still at auto, the parser receives the text -1.0.
         metadataParser.setVersion("" + odataVersion);
         metadataParser.setFormat(format);
         metadataParser.setMetadataOnly(metadataOnly);

         // A metadata file, when set, replaces the HTTP request entirely.
         if (!StringUtils.isEmpty(settings.getString("_metadatafile")))
            result = metadataParser.setMetadataFile(settings.getString("_metadatafile"));
         else {
            String url = "";
            if (!StringUtils.isEmpty(settings.getString("_odataserviceurl")))
               url = this.buildUrl(settings.getString("_odataserviceurl"), "metadata");
            else if (!StringUtils.isEmpty(serviceUrl))
               url = this.buildUrl(serviceUrl, "metadata");
            else
               url = this.buildUrl(settings.getString("url"), "metadata");

            HttpRequest request = new HttpRequest(settings.getName(), TaskFilter.createFilter(settings));
            request.setLogger((Logger) settings.getObject("logger"));
            applyVersionHeaders(request);
            // An existing accept header is dropped, so sendAccept alone decides whether an Accept
            // header goes out.
            if (request.getHeaders().contains("accept"))
               request.getHeaders().remove("accept");
            if (sendAccept)
               request.getHeaders().put("Accept", "application/atom+xml,application/atomsvc+xml,application/xml");

            try {
               sendRequest(url, "", request, metadataParser, "GET", false, "");
            } catch (Exception e) {
               // Only failures whose message contains 404 are recovered from; any other failure is
               // rethrown as a 500 StackException.
               if (!StringUtils.containsText(StringUtils.getMessage(e), "404", false))
                  throw new StackException("500", StringUtils.getMessage(e), e);

               // On a 404, @odata.context from the task context supplies a metadata URL to retry.
               // If it is empty, a ContextFallback provider is added and the lookup is repeated
               // once; a second empty value raises a 404.
               String metadataHref = readODataContext();
               if (!StringUtils.isEmpty(metadataHref)) {
                  loadMetadataWithContext(metadataParser, request, metadataHref);
               } else {
                  // Activate Context Check as last resort
                  settings.addProvider(new ContextFallback(), settings.getName());

                  metadataHref = readODataContext();
                  if (StringUtils.isEmpty(metadataHref)) {
                     throw new StackException("404", StringUtils.getMessage(e), e);
                  }
                  loadMetadataWithContext(metadataParser, request, metadataHref);
               }
            }
            result = metadataParser.getResult();
            metadataParser.reset();
         }

         // The parser is closed on both the file branch and the HTTP branch.
         metadataParser.close();
      }
   }

   private String readODataContext() throws StackException {
      // The context value is cast to String, so it must be text or null.
      return (String) TaskFilter.getField(TaskFilter.getContext(settings), "@odata.context");
   }

   private void loadMetadataWithContext(MetadataParser metadataParser, HttpRequest request, String metadataHref) throws StackException {
      // The parser is cleared before the retry goes to metadataHref, which reuses the same request
      // object and its headers.
      metadataParser.clear();
      sendRequest(metadataHref, "", request, metadataParser, "GET", false, "");
   }

   public void loadServiceDocument() throws StackException {
      this.setCharset(settings.getString("charset"));

      HttpRequest request = new HttpRequest(settings.getName(), TaskFilter.createFilter(settings));
      request.setLogger((Logger) settings.getObject("logger"));

      String url = "";
      if (!StringUtils.isEmpty(settings.getString("_odataserviceurl")))
         url = settings.getString("_odataserviceurl");
      else if (!StringUtils.isEmpty(serviceUrl))
         url = validateUrl(serviceUrl);
      else if (!StringUtils.isEmpty(settings.getString("FeedURL")))
         url = validateUrl(settings.getString("FeedURL"));
      else
         url = validateUrl(settings.getString("url"));

      // The first resolved URL is stored in serviceUrl, so a later loadMetadata reuses it when
      // _odataserviceurl is empty.
      if (StringUtils.isEmpty(serviceUrl))
         serviceUrl = url;

      // The accept header follows format; the initial empty format sends none.
      if (this.format.equals("ATOM") || this.format.equals("XML"))
         request.setHeader("accept", "application/atom+xml,application/atomsvc+xml,application/xml");
      else if (this.format.equals("JSON"))
         request.getHeaders().put("accept", "application/json");

      applyVersionHeaders(request);

      ServiceDocumentParser serviceParser;
      serviceParser = new ServiceDocumentParser(settings);
      serviceParser.setEnabled(true);
      serviceParser.baseUrl = url;
      // The base url must end with "/"
      if (!serviceParser.baseUrl.endsWith("/")) {
         serviceParser.baseUrl += "/";
      }

      // customurlparams are appended only outside feed mode, and after baseUrl is set, so baseUrl
      // never carries the query.
      if (!StringUtils.isEmpty(settings.getString("FeedURL"))) {
         serviceParser.setFeedMode(true);
      } else if (!StringUtils.isEmpty(settings.getString("customurlparams")))
         url += "?" + settings.getString("customurlparams");

      sendRequest(url, "", request, serviceParser, "GET", false, "");
      serviceParser.finish();
   }

   private String validateUrl(String url) throws StackException {
      // if url contains "https://" or "http://" (case insensitive)
      // return the same url - o.w. throw an exception that describes
      // there is no valid url.
      boolean isValid = (!StringUtils.isEmpty(url) && (url.toLowerCase().indexOf("https://") != -1 || url.toLowerCase().indexOf("http://") != -1));
      if (isValid)
         return url;
      else
         throw new ServiceError("The url must be a valid http or https url.");
   }

   /**
    * For urlFor values other than metadata, insert, search, id and entityhref, the result is an
    * empty string after validation. Every case except id and entityhref adds a missing trailing
    * slash; those two keep the URL exactly as given.
    */
   public String buildUrl(String url, String urlFor) throws StackException {
      url = validateUrl(url);
      String buildUrl = "";
      if (!url.endsWith("/") && !urlFor.equals("id") && !urlFor.equals("entityhref"))
         url += "/";

      if (urlFor.equals("metadata")) {
         buildUrl = url + "$metadata";

         if (!StringUtils.isEmpty(settings.getString("customurlparams")))
            buildUrl += "?" + settings.getString("customurlparams");
      }

      else if (urlFor.equals("insert")) {
         // customUrl replaces the whole entity set URL, but customurlparams are still appended to
         // it.
         if (!StringUtils.isEmpty(settings.getString("customUrl")))
            buildUrl = settings.getString("customUrl");
         else
            buildUrl = url + StringUtils.encodeValue(settings.getString("entityset"));

         if (!StringUtils.isEmpty(settings.getString("customurlparams")))
            buildUrl += "?" + settings.getString("customurlparams");
      }

      else if (urlFor.equals("search") || urlFor.equals("id") || urlFor.equals("entityhref")) {
         // directurl short-circuits everything below, including expand, count and the custom
         // options.
         if (!StringUtils.isEmpty(settings.getString("directurl"))) {
            return validateUrl(settings.getString("directurl"));
         }

         String filter = "", expand = "";
         if (!StringUtils.isEmpty(settings.getString("expand"))) {
            expand = settings.getString("expand");
            // Inline prefixes are stripped: InlineA,InlineB becomes A,InlineB after the substring
            // and A,B after the replace.
            if (expand.startsWith("Inline"))
               expand = StringUtils.replaceAll(expand.substring(6, expand.length()), ",Inline", ",");
         }
         String count = settings.getString("count");

         // For id, the query starts right after the unchanged URL, and only expand and the custom
         // suffixes further down are added.
         if (urlFor.equals("id")) {
            buildUrl = url + "?";
         } else {
            String entityPart = "";
            if (urlFor.equals("entityhref"))
               entityPart = url;
            else if (!StringUtils.isEmpty(settings.getString("entityset")))
               entityPart = url + StringUtils.encodeValue(settings.getString("entityset"));
            else {
               throw new ServiceError("Either specify a directurl, or enter the entityset and url to the Odata services file.");
            }
            // countonly targets the /$count segment; orderby, skip, top and expand are then left
            // out.
            if (!StringUtils.isEmpty(count) && count.toLowerCase().equals("countonly"))
               buildUrl = entityPart + "/$count?";
            else
               buildUrl = entityPart + "?";
            // inlinecount uses $count=true from version 4.0 up, and $inlinecount=allpages below
            // it, including auto (-1).
            if (!StringUtils.isEmpty(count) && count.toLowerCase().equals("inlinecount")) {
               if (odataVersion >= 4.0)
                  buildUrl += "$count=true&";
               else
                  buildUrl += "$inlinecount=allpages&";

            }

            if (!StringUtils.isEmpty(settings.getString("apply"))) {
               buildUrl += "$apply=" + StringUtils.encodeValue(settings.getString("apply")) + "&";
            }

            if (!StringUtils.isEmpty(settings.getString("select"))) {
               // A select list of maxSelectLength characters or more is dropped entirely, not
               // truncated, and -1 disables the limit. With the default 1000, a 999-character list
               // is sent and a 1000-character list is not.
               final int maxSelectLength = getMaxSelectLength();
               if (maxSelectLength == -1 || settings.getString("select").length() < maxSelectLength) { // length of 1000 is taken as
                                                                                                       // a default; you can configure
                                                                                                       // the value using maxselectlength
                                                                                                       // property
                  buildUrl += "$select=" + StringUtils.encodeValue(StringUtils.replaceAll(settings.getString("select"), " ", "")) + "&";
               }
            }
            if (!StringUtils.isEmpty(settings.getString("filter")))
               buildUrl += "$filter=" + StringUtils.encodeValue(settings.getString("filter")) + "&";

            if (!StringUtils.isEmpty(settings.getString("orderby")) && !count.toLowerCase().equals("countonly"))
               buildUrl += "$orderby=" + StringUtils.encodeValue(settings.getString("orderby")) + "&";

            // Spaces are removed before encoding, so a skip of "1 0" is sent as 10; select and top
            // are treated the same way.
            if (!StringUtils.isEmpty(settings.getString("skip")) && !count.toLowerCase().equals("countonly"))
               buildUrl += "$skip=" + StringUtils.encodeValue(StringUtils.replaceAll(settings.getString("skip"), " ", "")) + "&";

            if (!StringUtils.isEmpty(settings.getString("top")) && !count.toLowerCase().equals("countonly"))
               buildUrl += "$top=" + StringUtils.encodeValue(StringUtils.replaceAll(settings.getString("top"), " ", "")) + "&";
         }

         if (!StringUtils.isEmpty(expand) && !count.toLowerCase().equals("countonly"))
            buildUrl += "$expand=" + StringUtils.encodeValue(expand) + "&";

         // Add any customqueryoptions to the tail end of the URL
         if (!StringUtils.isEmpty(settings.getString("customqueryoptions"))) {
            String options = settings.getString("customqueryoptions");
            // A leading & is dropped because the URL built so far already ends with ? or &.
            if (options.startsWith("&"))
               options = options.substring(1);
            buildUrl += options;
         }

         // customurlparams and skiptoken are appended as raw text, with no separator and no
         // encoding.
         if (!StringUtils.isEmpty(settings.getString("customurlparams"))) {
            buildUrl += settings.getString("customurlparams");
         }

         if (!StringUtils.isEmpty(settings.getString("skiptoken"))) {
            buildUrl += settings.getString("skiptoken");
         }
         // Only one trailing & is trimmed: People?$top=5& becomes People?$top=5, while a URL with
         // no options keeps its trailing ?.
         if (buildUrl.endsWith("&"))
            buildUrl = buildUrl.substring(0, buildUrl.length() - 1);
      }
      return buildUrl;
   }

   private int getMaxSelectLength() throws StackException {
      // The connection's maxselectlength wins unless it equals 1000; only then is the settings
      // string consulted, again with 1000 as the fallback. The connection object must be a
      // Session.
      int length = ((Session) this.settings.getObject("connection")).getInt("maxselectlength", 1000);
      if (length == 1000) {
         length = StringUtils.toInt(this.settings.getString("maxselectlength"), 1000);
      }
      return length;
   }

   /**
    * The returned ExecutionResult holds the processor, plus count for countonly requests or body
    * when readStringResult is set. Failures go through the status checks in the StackException
    * handler.
    */
   private ExecutionResult sendRequest(String url, String filename, HttpRequest request, ResponseHandler callback, String method,
                                       boolean readStringResult, String urlfor) throws StackException {
      ExecutionResult result = new ExecutionResult();
      HttpRequestProcessor req = null;

      // With usedotnetspaceescape set, every + becomes %20, but only when a + appears after the
      // first character.
      if (StringUtils.toBoolean(settings.getString("usedotnetspaceescape"), false) && url.indexOf('+') > 0) {
         url = url.replace("+", "%20");
      }

      HeaderValidator handler = null;
      try {
         // OAuth authentication
         if (!StringUtils.isEmpty(settings.getString("token")) || !StringUtils.isEmpty(settings.getString("oauthaccesstoken"))) {
            XmlElement config = settings.createElement();
            StringUtils.applyElement(settings.getName(), config, false);
            AuthHelper.configure(config);
            AuthRequest authReq = AuthRequest.create(config);
            authReq.setConfig(settings);
            // A POST token is set first; for GET requests it is then replaced by a GET token.
            request.setAuthorization(AuthHelper.getToken(authReq, "POST", url));

            if (method.equals("GET")) {
               // Honor advanced properties that force Bearer token type to be lower case
               boolean keepTokenLowerCase = StringUtils.toBoolean(settings.getString("UseLowerCaseForBearerToken"), false);
               String token = AuthHelper.getToken(authReq, "GET", url);
               // Only the first letter changes: Bearer abc becomes bearer abc.
               if (keepTokenLowerCase && token.startsWith("Bearer"))
                  token = "b" + token.substring(1);

               request.setAuthorization(token);
            }
         }

         request.setUrl(url);

         result.processor = req = new HttpRequestProcessor(request);
         // Every caller in this class passes an empty filename.
         req.loadBodyFromFile(filename);

         if (callback != null) {
            // With addHeadersToOutput set, the callback also gets the processor, the URL and the
            // flag to include response headers.
            if (StringUtils.toBoolean(settings.getString("addHeadersToOutput"), false)) {
               callback.setIncludeHeaders(true);
               callback.attach(req);
               callback.setUrl(url);
            }

            // An error the validator records is thrown only at the end of the method, after the
            // processor has been reset.
            handler = new HeaderValidator(callback, req, settings.getString("requireheader"));
            handler.setCharset(charset);
         }
         String count = settings.getString("count");
         // countonly reads a count instead of running the callback path, whatever readStringResult
         // is.
         if (!StringUtils.isEmpty(count) && count.toLowerCase().equals("countonly")) {
            result.count = new ResponseReader().count(req, method);
         } else if (readStringResult) {
            result.body = new ResponseReader().read(req, method, settings.getString("charset"));
         } else {
            req.execute(method);
         }
      } catch (StackException e) {
         // failed before the request was made
         if (req == null)
            throw e;
         // A 404 becomes NotFoundException only for id lookups.
         if (req.getStatusCode() == 404 && "id".equals(urlfor)) {
            throw new NotFoundException(StringUtils.getMessage(e));
         }
         // Expired refresh token
         if (!StringUtils.isEmpty(settings.getString("refreshTokenHeaderName")) && !StringUtils.isEmpty(settings.getString("refreshTokenHeaderValue"))
               && req.getStatusCode() == 401) {
            // Headers are looked up by the lower-cased configured name. A 401 becomes
            // UnauthorizedException only when that header contains the configured value; otherwise
            // the keynotfound check below runs.
            String responseStr = StringUtils.asString(req.getResponseHeaders().get(settings.getString("refreshTokenHeaderName").toLowerCase()));
            if (StringUtils.containsText(responseStr, settings.getString("refreshTokenHeaderValue"), true)) {
               throw new UnauthorizedException("401", StringUtils.getMessage(e));
            }
         }
         // Too many requests: honor the retry header
         else if (!StringUtils.isEmpty(settings.getString("retryHeaderTimeToWaitName")) && req.getStatusCode() == 429) {
            Hashtable respHeaders = req.getResponseHeaders();
            RetryException retry = new RetryException("429", StringUtils.getMessage(e));
            if (StringUtils.equalsIgnoreCase(settings.getString("retryHeaderTimeUnit"), "UnixMilliTimeStamp")) {
               long utcEndTime = StringUtils.toLong(
                                       StringUtils.asString(respHeaders.get(settings.getString("retryHeaderTimeToWaitName").toLowerCase())), 0);
               // The header holds an absolute end time: 15000 against a clock reading of 10000
               // gives a 5000 ms wait.
               int timeToWait = (int) (utcEndTime - Clock.getInstance().epochMillis());

               if (timeToWait > 0)
                  retry.setRetryAfter(timeToWait);

            } else if (StringUtils.equalsIgnoreCase(settings.getString("retryHeaderTimeUnit"), "UnixTimeStamp")) {
               long utcEndTime = StringUtils.toLong(
                                       StringUtils.asString(respHeaders.get(settings.getString("retryHeaderTimeToWaitName").toLowerCase())), 0);
               // Seconds: an end of 105 against a clock reading of 100 gives 5, stored as 5000 ms.
               int timeToWait = (int) (utcEndTime - Clock.getInstance().epochSeconds());

               if (timeToWait > 0)
                  retry.setRetryAfter(timeToWait * 1000);

               // the default for retryHeaderTimeUnit is MilliSecond
            } else {
               // A relative wait: an empty unit or MilliSecond uses the value as is, Second
               // multiplies it by 1000, and any other unit sets no delay.
               int timeToWait = StringUtils.toInt(StringUtils.asString(respHeaders.get(settings.getString("retryHeaderTimeToWaitName").toLowerCase())), 0);
               if (timeToWait > 0) {
                  if (StringUtils.isEmpty(settings.getString("retryHeaderTimeUnit")) ||
                        StringUtils.equalsIgnoreCase(settings.getString("retryHeaderTimeUnit"), "MilliSecond")) {
                     retry.setRetryAfter(timeToWait);
                  } else if (StringUtils.equalsIgnoreCase(settings.getString("retryHeaderTimeUnit"), "Second"))
                     retry.setRetryAfter(timeToWait * 1000);
               }
            }
            throw retry;
         } else if (req.getStatusCode() == 403 &&
                    StringUtils.containsText(StringUtils.getMessage(e), "The security validation for this page is invalid and might be corrupted.", true)) {

            // This 403 is recognised by its message text; the connection's stored digest expiry is
            // set to 0 before the retry is signalled.
            Session conn = (Session) settings.getObject("connection");
            RetryException retry = new RetryException("403", StringUtils.getMessage(e));
            conn.setValue("_persist_digestheader_expires", "0");
            throw retry;
         } else if (readStringResult && req.getStatusCode() == 0) { // Timeout
            if (StringUtils.containsText(StringUtils.getMessage(e), "timeout", true))
               throw ErrorFactory.create("500",
                     "The operation has Timed Out, try giving a higher value to the connection property Timeout or set it to 0 to wait indefinitely.");
         }

         // Report a missing key when the message matches one of the configured messages
         for (int i = 0; i < settings.getCount("keynotfoundmessage"); i++) {
            // keynotfoundmessage may hold several values; the first one found in the error message
            // turns the error into NotFoundException.
            String keyNotFoundMessage = settings.getStringAt("keynotfoundmessage", i);
            if (!StringUtils.isEmpty(keyNotFoundMessage) && StringUtils.containsText(StringUtils.getMessage(e), keyNotFoundMessage, true)) {
               throw new NotFoundException(StringUtils.getMessage(e));
            }
         }
         throw e;
      } catch (Exception e) {
         // Other exceptions become ServiceError, except the message Interrupted., which is
         // swallowed so the method returns its result normally.
         String msg = StringUtils.getMessage(e);
         if (!msg.equals("Interrupted."))
            throw new ServiceError(msg);
      } finally {
         // reset runs on every exit, after count or body have already been copied into result.
         if (req != null)
            req.reset();
      }
      if (handler != null && handler.error != null)
         throw handler.error;
      return result;
   }

   private void setCharset(String newCharset) {
      if (!StringUtils.isEmpty(newCharset))
         this.charset = newCharset;
   }

   private void applyVersionHeaders(HttpRequest request) throws StackException {
      // From 4.0 up, only OData-MaxVersion is sent. From 2.0 below 4.0, Max and Min are pinned to
      // the same value, so 3.5 sends 3.0 for both. Below 2.0, including auto, no header is sent.
      if (odataVersion >= 4.0) {
         request.setHeader("OData-MaxVersion", "4.0");
      } else if (odataVersion >= 2.0 && odataVersion < 4.0) {
         String version = versionToString(odataVersion);
         request.setHeader("MaxDataServiceVersion", version);
         request.setHeader("MinDataServiceVersion", version);
      }
   }

   public String versionToString(double odataVersion) {
      String odataversion = "4.0";
      // Versions are floored to 1.0, 2.0, 3.0 or 4.0; anything below 1.0, such as -1, gives auto.
      if (odataVersion >= 4.0)
         odataversion = "4.0";
      else if (odataVersion >= 3.0 && odataVersion < 4.0)
         odataversion = "3.0";
      else if (odataVersion >= 2.0 && odataVersion < 3.0)
         odataversion = "2.0";
      else if (odataVersion >= 1.0)
         odataversion = "1.0";
      else
         odataversion = "auto";
      return odataversion;
   }

   public void setODataVersion(String newversion) throws StackException {
      if (!StringUtils.isEmpty(newversion)) {
         // Text after a semicolon is cut off, so 4.0;IEEE754Compatible=true gives 4.0. Non-numeric
         // text falls back to the default 3.0, and an empty value changes nothing.
         if (newversion.indexOf(';') > 0)
            newversion = newversion.substring(0, newversion.indexOf(';'));

         if (newversion.equalsIgnoreCase("auto"))
            this.odataVersion = -1;
         else
            this.odataVersion = StringUtils.toDouble(newversion, 3.0, Locale.US);

         log(8, "Detected ODataVersion set to: " + (this.odataVersion == -1 ? "Auto" : "" + this.odataVersion));
      }
   }

   public void setFormat(String format) throws StackException {
      // JSON and XML are accepted in any case and stored upper-case, ATOM maps to XML, and any
      // other value leaves format unchanged.
      if (format.toUpperCase().equals("JSON") || format.toUpperCase().equals("XML"))
         this.format = format.toUpperCase();
      else if (format.equalsIgnoreCase("ATOM"))
         this.format = "XML";
   }

   protected void log(int level, String data) throws StackException {
      // Writes only when logfile and verbosity are both set and verbosity is at least level;
      // non-numeric verbosity counts as 1. For example, verbosity 3 logs level 3 but not 8.
      if (!StringUtils.isEmpty(settings.getString("logfile")) && !StringUtils.isEmpty(settings.getString("verbosity")) &&
            StringUtils.toInt(settings.getString("verbosity"), 1) >= level) {
         LogRegistry.forFile(settings.getString("logfile")).write(StringUtils.toInt(settings.getString("verbosity"), 1), data);
      }
   }

   private static final byte[] utf8Bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

}
