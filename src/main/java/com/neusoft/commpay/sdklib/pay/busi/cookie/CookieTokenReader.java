/*
 * Extracts one named cookie's value from the Set-Cookie headers of a Retrofit response, returning
 * an empty string when nothing matches or any step throws.
 */
package com.neusoft.commpay.sdklib.pay.busi.cookie;

import retrofit2.Response;

public class CookieTokenReader {

    public static String getTokenFromResponse(String tokenName, Response respBody){
        String token = "";

        try {
            // Every "Set-Cookie" value is searched.
            for (String cookie : respBody.headers().values("Set-Cookie")) {
                String value = findCookieValue(tokenName, cookie);
                if (!value.isEmpty()) {
                    token = value;
                }
            }
        } catch (Exception e) {

        }

        return token;
    }

    /**
     * Splits a Set-Cookie value on ";" and takes the text after "key=" from each part that starts
     * with key; for "CARD_TOKEN=abc" with key CARD_TOKEN, index is 11 and the result is "abc".
     */
    private static String findCookieValue(String key, String response){
        String value = "";
        try {
            String[] params = response.split(";");
            for (String param : params) {
                if (param.startsWith(key)) {
                    int index = key.length() + 1;
                    int endIndex = param.length();
                    value = param.substring(index, endIndex);
                }
            }
        } catch (Exception e) {

        }

        return value;
    }


}
