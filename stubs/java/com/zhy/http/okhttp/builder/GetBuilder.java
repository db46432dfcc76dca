// Stand-in for okhttputils' GET builder: collects the URL and headers of an OkHttp request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder {

    private final Request.Builder builder = new Request.Builder().get();

    public GetBuilder url(String url) {
        builder.url(url);
        return this;
    }

    public GetBuilder addHeader(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(builder.build());
    }
}
