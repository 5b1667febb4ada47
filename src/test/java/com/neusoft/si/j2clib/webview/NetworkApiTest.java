/*
 * Checks that NetworkApi's GET and DELETE calls carry the page's headers, queries and body. Each
 * call goes through a real Retrofit and OkHttp client whose one interceptor records the request in
 * a field and answers 200 with an empty JSON object, so nothing reaches the network and every
 * assertion reads the request exactly as it would have been sent.
 */
package com.neusoft.si.j2clib.webview;

import static org.junit.Assert.assertEquals;

import com.neusoft.si.j2clib.webview.api.NetworkApi;

import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;

/**
 * Native.requestNet hands the page's method, full url, headers, queries and body to NetworkApi;
 * the requests are caught before they leave the client.
 */
public class NetworkApiTest {

    /**
     * The last request the interceptor caught; each execute() overwrites it, so its assertions
     * must come right after their call.
     */
    private Request sent;

    private NetworkApi api() {
        // The interceptor never calls chain.proceed, so no server is contacted; the made-up 200
        // response lets execute() return normally.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) {
                sent = chain.request();
                return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
            }
        }).build();
        // Retrofit's builder requires a base url; the calls below pass their full urls.
        return new Retrofit.Builder().baseUrl("https://api.example:8443").client(client).build().create(NetworkApi.class);
    }

    private static HashMap<String, String> map(String k, String v) {
        HashMap<String, String> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    @Test
    public void getCarriesThePageQueriesAndDeleteCarriesItsBody() throws IOException {
        NetworkApi api = api();

        // The first map becomes request headers and the second query parameters: serialNum s1 ends
        // up as a header, idNumber 110 as ?idNumber=110.
        api.requestNetGet("https://api.example:8443/si/person", map("serialNum", "s1"), map("idNumber", "110")).execute();
        assertEquals("GET", sent.method());
        assertEquals("110", sent.url().queryParameter("idNumber"));
        assertEquals("s1", sent.header("serialNum"));

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"id\":3}");
        api.requestNetDelete("https://api.example:8443/si/item", map("serialNum", "s2"), body).execute();
        assertEquals("DELETE", sent.method());
        Buffer buffer = new Buffer();
        // The body is read back by writing it into an okio Buffer and decoding it as UTF-8.
        sent.body().writeTo(buffer);
        assertEquals("{\"id\":3}", buffer.readUtf8());
        assertEquals("s2", sent.header("serialNum"));
    }
}
