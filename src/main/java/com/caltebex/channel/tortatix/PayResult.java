/*
 * Wraps the map returned by the payment call, keeping its resultStatus, result and memo entries as
 * strings; a key missing from the map leaves that field null.
 */
package com.caltebex.channel.tortatix;

import java.util.Map;

// Alipay's answer to payV2: resultStatus 9000 is a payment made.
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {   return resultStatus;    }

    public String getResult() { return result;  }
}
