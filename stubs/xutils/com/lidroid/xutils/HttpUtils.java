/*
 * Stand-in for xUtils 2 (not served by any registry). Requests go over HttpURLConnection (so the JVM's
 * http.proxyHost/http.proxyPort setting applies) on a background thread, and every callback but onStart,
 * which runs on the caller's thread, is delivered on the main thread. Query-string parameters go on the
 * URL for either method. One HttpUtils keeps the cookies that its servers set and sends them back.
 * download() always writes the whole file: autoResume and autoRename are accepted and not acted on.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CookieManager cookieManager = new CookieManager();

    public HttpUtils() {
    }

    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        return send(method, url, null, callBack);
    }

    public HttpHandler<String> send(final HttpRequest.HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack) {
        final String fullUrl = params == null ? url : params.appendTo(url);
        return start(callBack, new Request<String>() {
            @Override
            public String run(HttpHandler<String> handler, RequestCallBack<String> callBack) throws Exception {
                InputStream in = open(method, fullUrl).getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, -1, handler, callBack);
                return out.toString("UTF-8");
            }
        });
    }

    public HttpHandler<File> download(final String url, final String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        return start(callBack, new Request<File>() {
            @Override
            public File run(HttpHandler<File> handler, RequestCallBack<File> callBack) throws Exception {
                HttpURLConnection connection = open(HttpRequest.HttpMethod.GET, url);
                File file = new File(target);
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(connection.getInputStream(), out, connection.getContentLength(), handler, callBack);
                } finally {
                    out.close();
                }
                return file;
            }
        });
    }

    private interface Request<T> {
        T run(HttpHandler<T> handler, RequestCallBack<T> callBack) throws Exception;
    }

    private <T> HttpHandler<T> start(final RequestCallBack<T> callBack, final Request<T> request) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = request.run(handler, callBack);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handler.isCancelled()) {
                                callBack.onCancelled();
                            } else {
                                callBack.onSuccess(new ResponseInfo<T>(result));
                            }
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        });
        return handler;
    }

    private HttpURLConnection open(HttpRequest.HttpMethod method, String url) throws IOException, HttpException {
        URI uri = URI.create(url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method.name());
        for (Map.Entry<String, List<String>> header : cookieManager.get(uri, new HashMap<String, List<String>>()).entrySet()) {
            for (String value : header.getValue()) {
                connection.addRequestProperty(header.getKey(), value);
            }
        }
        if (method == HttpRequest.HttpMethod.POST) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(0);
            connection.getOutputStream().close();
        }
        int code = connection.getResponseCode();
        cookieManager.put(uri, connection.getHeaderFields());
        if (code >= 300) {
            throw new HttpException(code, connection.getResponseMessage());
        }
        return connection;
    }

    private <T> void copy(InputStream in, OutputStream out, final long total, HttpHandler<T> handler,
                          final RequestCallBack<T> callBack) throws IOException {
        byte[] buffer = new byte[8192];
        long current = 0;
        try {
            for (int read; !handler.isCancelled() && (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                current += read;
                // Progress is posted after every read of up to 8 KB, and only when the length is
                // known, so send(), which passes -1, never calls onLoading; xUtils itself also
                // reports progress for string requests and spaces its updates by the callback's
                // rate.
                if (total > 0) {
                    final long loaded = current;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, loaded, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }
}
