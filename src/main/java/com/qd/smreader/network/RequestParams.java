/*
 * Encodes name/value pairs as an application/x-www-form-urlencoded body.
 */
package com.qd.smreader.network;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class RequestParams {

    public static final class Param {
        final String name;
        final String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * The form-urlencoded body of the params.
     */
    public static byte[] build(Param[] params) {
        StringBuilder sb = new StringBuilder();
        for (Param param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Names and values are UTF-8 percent-encoded with spaces as +, so (a,1),(b,x y) gives
            // a=1&b=x+y; an empty array gives an empty body.
            sb.append(URLEncoder.encode(param.name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.value, StandardCharsets.UTF_8));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
