// Stand-in for xUtils 2 (com.lidroid.xutils): a finished request's result (the body as String, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
