// Stand-in for xUtils 2 (com.lidroid.xutils): POST body parameters; form-urlencoded, or multipart when a File is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /**
     * The boundary is fixed in this stub, so every multipart body uses the same one. xUtils
     * generates a random boundary for each multipart entity.
     */
    private static final String BOUNDARY = "----jmsFormBoundary7MA4YWxkTrZu0gW";

    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    /**
     * Only body parameters exist in this stub. xUtils also offers query-string parameters, request
     * headers and a settable body entity, and none of these are here.
     */
    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value == null ? "" : value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
    }

    // Used by HttpUtils.
    public String getContentType() {
        return hasFile()
                ? "multipart/form-data; boundary=" + BOUNDARY
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    // Used by HttpUtils.
    public void writeTo(OutputStream out) throws IOException {
        if (!hasFile()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) values.get(i), "UTF-8"));
            }
            out.write(sb.toString().getBytes("UTF-8"));
            return;
        }
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
            if (value instanceof File) {
                File file = (File) value;
                out.write(("Content-Disposition: form-data; name=\"" + names.get(i) + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + names.get(i)
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    private boolean hasFile() {
        for (Object value : values) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
