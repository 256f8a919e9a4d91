// Stand-in for xUtils 2 (com.lidroid.xutils): HTTP with HttpURLConnection on a background thread, callbacks on the
// main thread. If the system property jms.server is set (e.g. http://127.0.0.1:8123), every request goes to that
// server, keeping the path and query of the URL the app wrote.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
                                   final RequestParams params, final RequestCallBack<T> callBack) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url, method);
                    if (method == HttpRequest.HttpMethod.POST) {
                        conn.setDoOutput(true);
                        if (params != null) {
                            conn.setRequestProperty("Content-Type", params.getContentType());
                        }
                        OutputStream out = conn.getOutputStream();
                        if (params != null) {
                            params.writeTo(out);
                        }
                        out.close();
                    }
                    if (!checkStatus(conn, callBack)) {
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    final String result = body.toString("UTF-8");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((RequestCallBack<String>) callBack).onSuccess(new ResponseInfo<String>(result));
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, e);
                }
            }
        });
        return new HttpHandler<T>();
    }

    /**
     * autoResume and autoRename are ignored here: the target file is always written from the start
     * under the given name, whereas xUtils can resume a partial file with a Range request and
     * rename it from the response.
     */
    public HttpHandler<File> download(final String url, final String target, boolean autoResume, boolean autoRename,
                                      final RequestCallBack<File> callBack) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url, HttpRequest.HttpMethod.GET);
                    if (!checkStatus(conn, callBack)) {
                        return;
                    }
                    final long total = conn.getContentLength();
                    final File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long current = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        final long done = current;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, done, false);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, e);
                }
            }
        });
        // The returned handler is built with no link to the running task, so unlike in xUtils it
        // gives the caller no hold on the download.
        return new HttpHandler<File>();
    }

    private static HttpURLConnection open(String url, HttpRequest.HttpMethod method) throws IOException {
        URL u = new URL(url);
        String server = System.getProperty("jms.server");
        if (server != null && server.length() > 0) {
            u = new URL(server + u.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn;
    }

    private boolean checkStatus(HttpURLConnection conn, RequestCallBack<?> callBack) throws IOException {
        int code = conn.getResponseCode();
        if (code >= 200 && code < 300) {
            return true;
        }
        String message = code + " " + conn.getResponseMessage();
        conn.disconnect();
        fail(callBack, new HttpException(message), message);
        return false;
    }

    private void fail(RequestCallBack<?> callBack, IOException e) {
        fail(callBack, new HttpException(e), String.valueOf(e));
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
