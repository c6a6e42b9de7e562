/*
 * Sends one HTTP request with the Apache client and keeps the response body as text. Callers add
 * name-value pairs to params and headers, then call execute. execute builds a GET by appending the
 * params to url as a URL-encoded query string, attaches every header, and passes the request to
 * executeRequest. executeRequest runs the request through Firebase Performance's instrumented
 * client, reads the entity into responseBody through readStreamToString, and shuts the client
 * down. Checked exceptions thrown while building the request reach the caller unchecked through
 * rethrow. Network and protocol errors are only printed and leave responseBody as it was.
 */
package app.helpers;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpRequest {
    /**
     * Null until a response with an entity arrives; a later call with no entity, or with a caught
     * error, keeps the earlier body.
     */
    public String responseBody;
    public final String url;
    /**
     * Sent as the query string; only the values are URL-encoded, and the names go in as given.
     */
    public final ArrayList<NameValuePair> params;
    public final ArrayList<NameValuePair> headers;

    /**
     * params and headers start empty, and callers fill them through these public lists before
     * calling execute.
     */
    public HttpRequest(String url) {
        this.url = url;
        this.params = new ArrayList<>();
        this.headers = new ArrayList<>();
    }

    public final void execute() {
        try {
            int method = 0;
            HttpUriRequest request;
            String str = "";
            if (method == 0) {
                if (!this.params.isEmpty()) {
                    // Example with params a=1 then b=2. On the first pass queryString is "?" with
                    // length 1, so the builder starts empty and the result is "?a=1". On the
                    // second pass the length is 4, the builder holds "?a=1", queryString becomes
                    // "&", and the result is "?a=1&b=2". With no params, str stays "" and url is
                    // used bare.
                    String queryString = "?";
                    Iterator<NameValuePair> it = this.params.iterator();
                    while (it.hasNext()) {
                        NameValuePair next = it.next();
                        // Encoding with UTF-8 turns a space into "+"; a null value throws, and
                        // execute passes that exception on through rethrow.
                        String encodedParam = next.getName() + "=" + URLEncoder.encode(next.getValue(), "UTF-8");
                        StringBuilder builder;
                        if (queryString.length() > 1) {
                            builder = new StringBuilder(queryString);
                            queryString = "&";
                        } else {
                            builder = new StringBuilder();
                        }
                        queryString = builder.append(queryString).append(encodedParam).toString();
                    }
                    str = queryString;
                }
                // url should carry no query of its own, since a second "?" would be appended to
                // it.
                request = new HttpGet(this.url + str);
                Iterator<NameValuePair> headerIt = this.headers.iterator();
                while (headerIt.hasNext()) {
                    NameValuePair headerPair = headerIt.next();
                    request.addHeader(headerPair.getName(), headerPair.getValue());
                }
            } else if (method != 1) {
                if (method == 2) {
                    request = new HttpDelete(this.url);
                    Iterator<NameValuePair> deleteHeaderIt = this.headers.iterator();
                    while (deleteHeaderIt.hasNext()) {
                        NameValuePair deleteHeaderPair = deleteHeaderIt.next();
                        request.addHeader(deleteHeaderPair.getName(), deleteHeaderPair.getValue());
                    }
                } else if (method != 3) {
                    return;
                } else {
                    request = new HttpPost(this.url);
                    ((HttpPost) request).setEntity(null);
                    Iterator<NameValuePair> emptyPostHeaderIt = this.headers.iterator();
                    while (emptyPostHeaderIt.hasNext()) {
                        NameValuePair emptyPostHeaderPair = emptyPostHeaderIt.next();
                        request.addHeader(emptyPostHeaderPair.getName(), emptyPostHeaderPair.getValue());
                    }
                }
            } else {
                request = new HttpPost(this.url);
                if (!this.params.isEmpty()) {
                    ((HttpPost) request).setEntity(new UrlEncodedFormEntity(this.params, "UTF-8"));
                }
                Iterator<NameValuePair> postHeaderIt = this.headers.iterator();
                while (postHeaderIt.hasNext()) {
                    NameValuePair postHeaderPair = postHeaderIt.next();
                    request.addHeader(postHeaderPair.getName(), postHeaderPair.getValue());
                }
            }
            executeRequest(request);
        } catch (Throwable th) {
            // rethrow never returns, so this throw statement only completes the method; the caught
            // Throwable reaches the caller unchanged, without any throws clause.
            throw rethrow(th);
        }
    }

    public static String readStreamToString(InputStream inputStream) {
        // InputStreamReader decodes with the platform default charset, not a charset taken from
        // the response headers.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Every line, the last one included, gets a trailing "\n", so "a\r\nb" becomes
                // "a\nb\n" and an empty body gives "".
                sb.append(readLine + "\n");
            }
        } catch (IOException e) {
            // An IO error partway through keeps the lines read so far.
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return sb.toString();
    }

    public final void executeRequest(HttpUriRequest request) {
        // Each call builds a fresh client. Its connection manager is shut down once the body is
        // read, and on the two exception paths.
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        try {
            // Runs the request on the given client while Firebase Performance records network
            // metrics for it.
            HttpResponse httpResponse = FirebasePerfHttpClient.execute(defaultHttpClient, request);
            httpResponse.getStatusLine().getStatusCode();
            httpResponse.getStatusLine().getReasonPhrase();
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream content = entity.getContent();
                this.responseBody = readStreamToString(content);
                httpResponse.getHeaders("Set-Cookie");
                content.close();
            }
            // Shutdown releases the connection, so it has to come after the body stream has been
            // fully read.
            defaultHttpClient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            defaultHttpClient.getConnectionManager().shutdown();
            e.printStackTrace();
        } catch (IOException e2) {
            defaultHttpClient.getConnectionManager().shutdown();
            e2.printStackTrace();
        }
    }

    /* Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
