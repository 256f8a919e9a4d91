// Stand-in for xUtils 2 (com.lidroid.xutils): the handle returned by HttpUtils.send/download (the app only stores it).
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
