/*
 * Parses Alipay's synchronous result string of key={value}; pairs and keeps only resultStatus and
 * result. Null or empty input leaves both fields null.
 */
package com.fenrivia.jms.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝同步返回结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * A value starts after "key={" and ends at the next "};", or at the last "}" if none follows.
     * For example, "resultStatus={a};memo={};result={b}" gives "a" for resultStatus and "b" for
     * result.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        // Catches input such as a trailing "result={" with no closing brace after it, where the
        // last "}" lies before the value's start.
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
