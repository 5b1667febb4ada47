// Stand-in for the iFlytek speech SDK's RecognizerResult, which no registry serves: the text of
// one recognition result (JSON when the result type is "json").
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
