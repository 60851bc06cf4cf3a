/*
 * Payment reply data holding a single body string, read through getBody.
 */
package com.calbevik.common.model.alipay;

public class AliData {
    private String body;

    public String getBody() {
        return body;
    }
}
