/*
 * Logs each OkHttp exchange as one text block and passes it to the subclass's log method. The
 * block holds the request details, the timing and status, and the response headers with any
 * readable body. intercept builds the request part before proceeding, measures time around
 * chain.proceed, then builds the execution and response parts. On an IOException it logs the
 * request and the error, then rethrows. The response body is buffered and read from a copy, so the
 * response returned down the chain can still be consumed.
 */
package com.fenmenex.library.appkit.http.interceptor;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SdkLogInterceptor implements Interceptor {

    /**
     * Default charset when the response declares none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Built before proceeding so the request is logged even when the call fails.
        String requestString = getRequestString(request);

        long startNs = System.nanoTime();
        String executeString;
        String responseString;
        Response response;
        try {
            response = chain.proceed(request);
            // Timed as soon as proceed returns, so the duration excludes reading the response
            // body.
            executeString = getExecuteString(startNs, response);
            responseString = getResponseString(response);
        } catch (IOException e) {
            executeString = getErrorExecuteString(startNs, e);
            responseString = null;
            // Logs without a response section, then rethrows so callers still see the failure.
            log(getLogString(requestString, executeString, responseString));
            throw e;
        }

        log(getLogString(requestString, executeString, responseString));

        return response;
    }

    private String getLogString(String requestString, String executeString, String responseString) {
        StringBuilder builder = new StringBuilder();
        builder.append("请求信息:" + requestString);
        builder.append("\n\n" + "执行信息:" + executeString);
        // Null only on the failure path, which leaves out the response section.
        if (responseString != null) {
            builder.append("\n\n" + "回调信息:" + responseString);
        }
        return builder.toString();
    }

    private String getRequestString(Request request) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n[request method]:" + request.method());
        builder.append("\n[request url]:" + "\n" + request.url());
        if (request.headers() != null) {
            for (int i = 0; i < request.headers().size(); i++) {
                if (i == 0) {
                    builder.append("\n" + "[request headers]:");
                }
                builder.append("\n" + (i + 1) + "." + request.headers().name(i) + ":" + request.headers().value(i));
            }
        }
        if (request.body() != null) {
            // Form bodies are printed field by field from the parsed pairs instead of as encoded
            // bytes.
            if (request.body() instanceof FormBody) {
                FormBody requestBody = (FormBody) request.body();
                if (requestBody.size() > 0) {
                    builder.append("\n" + "[request body]:");
                    for (int i = 0; i < requestBody.size(); i++) {
                        builder.append("\n" + (i + 1) + "." + requestBody.name(i) + "=" + requestBody.value(i));
                    }
                }
            } else {
                try {
                    Buffer buffer = new Buffer();
                    // Other bodies are serialized into a scratch buffer and decoded as UTF-8,
                    // whatever their declared type.
                    request.body().writeTo(buffer);
                    String body = buffer.readUtf8();
                    if (body == null) {
                        builder.append("\n" + "[request body]:" + "\n" + "无");
                    } else {
                        // Bodies of 51200 characters or more are replaced by a placeholder; for
                        // example, a 51199-character body prints, but a 51200-character one does
                        // not.
                        if (body.length() < 51200) {
                            builder.append("\n" + "[request body]:" + "\n" + body);
                        } else {
                            builder.append("\n" + "[request body]:" + "\n" + "数据量过大, 不允许打印");
                        }
                    }
                } catch (IOException e) {
                    builder.append("\n" + "[request body error]:" + "\n" + e.getMessage());
                }
            }
        }
        return builder.toString();
    }

    private String getExecuteString(long startNs, Response response) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n" + "[http duration]:" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs) + "ms");
        builder.append("\n" + "[http code]:" + response.code());
        String message = response.message();
        builder.append("\n" + "[http message]:" + (message != null ? message : "无"));
        return builder.toString();
    }

    private String getErrorExecuteString(long startNs, IOException exception) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n" + "[request duration]:" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs) + "ms");
        builder.append("\n" + "[http error]:" + "\n" + exception.getMessage());
        return builder.toString();
    }

    private String getResponseString(Response response) {
        StringBuilder builder = new StringBuilder();
        if (response.headers() != null) {
            for (int i = 0; i < response.headers().size(); i++) {
                if (i == 0) {
                    builder.append("\n" + "[response headers]:");
                }
                builder.append("\n" + (i + 1) + "." + response.headers().name(i) + ": " + response.headers().value(i));
            }
        }
        // Skips responses that carry no body according to their status and headers, and compressed
        // ones whose bytes would not be text.
        if (HttpHeaders.promisesBody(response) && !bodyEncoded(response.headers())) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                try {
                    BufferedSource bufferedSource = responseBody.source();
                    // Loads the whole body into the source's buffer without consuming it, so the
                    // caller can still read it.
                    bufferedSource.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = bufferedSource.getBuffer();
                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        // Uses the Content-Type charset if one is declared, otherwise UTF-8.
                        charset = contentType.charset(UTF8);
                    }
                    // Binary-looking bodies are left out, so only the headers are logged.
                    if (!isPlaintext(buffer)) {
                        return builder.toString();
                    }
                    // An unknown length of -1 still prints; only a declared zero length is
                    // skipped.
                    if (responseBody.contentLength() != 0L) {
                        // Reads from a clone so the buffered bytes stay in place for the real
                        // consumer.
                        String body = buffer.clone().readString(charset);
                        builder.append("\n" + "[response body]:" + "\n" + formatJson(body));
                    }
                } catch (IOException e) {
                    builder.append("\n" + "[response body error]:" + "\n" + e.getMessage());
                }
            }
        }
        return builder.toString();
    }

    private boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes; for example, a 10-byte body copies all 10.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // Checks up to 16 code points; any control character other than whitespace, such as
            // tab or newline, marks the body as binary.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Any encoding other than identity, such as gzip, counts as encoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    private String formatJson(String json) {
        // Blank input yields an empty string rather than the whitespace itself.
        if (json == null || json.trim().length() == 0) {
            return "";
        }
        try {
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                // Re-serializes the object with four-space indentation.
                return jsonObject.toString(4);
            }
            if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                return jsonArray.toString(4);
            }
        } catch (Exception e) {
        }
        // Text that is not an object or an array, or that fails to parse, is returned unchanged.
        return json;
    }

    /**
     * Receives each finished log block; subclasses choose where it goes.
     */
    protected abstract void log(String message);

}
