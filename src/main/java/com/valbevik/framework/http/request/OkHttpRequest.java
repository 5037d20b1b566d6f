/*
 * Collects a URL, an optional tag and ordered key/value parameters in a fluent Builder. It then
 * turns them into a GET with a query string, a POST with a form or JSON body, or a multipart
 * upload. Each terminal method builds an OkHttp Request, attaches the tag and hands the request to
 * the shared OkHttpClientManager; FxActivity uses that tag to cancel a page's calls.
 */
package com.valbevik.framework.http.request;

import android.util.Pair;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.valbevik.framework.http.OkHttpClientManager;
import com.valbevik.framework.http.callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Des: 网络请求（GET 查询参数、POST 表单或 JSON、上传文件）
 */
public class OkHttpRequest {

    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_STREAM = MediaType.parse("application/octet-stream");

    public static class Builder {
        private Object tag;
        private String url;
        /**
         * A list of pairs keeps the insertion order and allows repeated keys, e.g. addParams("id",
         * "1") called twice sends id=1 twice.
         */
        private final List<Pair<String, String>> params = new ArrayList<>();
        private String json;
        private Pair<String, File>[] files;

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addParams(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * 空值按空字符串发送
         */
        public Builder addParams(String key, String value) {
            params.add(new Pair<>(key, value == null ? "" : value));
            return this;
        }

        public Builder json(String json) {
            this.json = json;
            return this;
        }

        @SafeVarargs
        public final Builder files(Pair<String, File>... files) {
            this.files = files;
            return this;
        }

        public void get(ResultCallback callback) {
            // HttpUrl.parse returns null for text it cannot parse, so url must be an absolute http
            // or https address before get is called.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            for (Pair<String, String> param : params) {
                urlBuilder.addQueryParameter(param.first, param.second);
            }
            execute(new Request.Builder().url(urlBuilder.build()).get(), callback);
        }

        public void post(ResultCallback callback) {
            RequestBody body;
            // JSON takes priority: when json is set, post sends none of the added params.
            if (json != null) {
                body = RequestBody.create(MEDIA_JSON, json);
            } else {
                FormEncodingBuilder form = new FormEncodingBuilder();
                for (Pair<String, String> param : params) {
                    form.add(param.first, param.second);
                }
                body = form.build();
            }
            execute(new Request.Builder().url(url).post(body), callback);
        }

        public void upload(ResultCallback callback) {
            // Params become plain form fields, and each file becomes a part named by the pair's
            // key, carrying the file's own name and a generic binary type.
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Pair<String, String> param : params) {
                multipart.addFormDataPart(param.first, param.second);
            }
            if (files != null) {
                for (Pair<String, File> file : files) {
                    multipart.addFormDataPart(file.first, file.second.getName(),
                            RequestBody.create(MEDIA_STREAM, file.second));
                }
            }
            execute(new Request.Builder().url(url).post(multipart.build()), callback);
        }

        private void execute(Request.Builder request, ResultCallback callback) {
            // An untagged request does not match when a page cancels by its own tag.
            if (tag != null) {
                request.tag(tag);
            }
            OkHttpClientManager.getInstance().execute(request.build(), callback);
        }
    }
}
