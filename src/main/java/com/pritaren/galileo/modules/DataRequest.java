/*
 * Describes one data request (URL, tag, headers, body, expected response type and timeout), and
 * only the nested Builder can create one because the constructor is private. The builder collects
 * values through chained setters, and build() hands them to the constructor, which replaces an
 * unset type or a zero timeout with defaults. The request keeps the same header map instance the
 * builder fills, so headers added through the builder after build() also appear in the built
 * request.
 */
package com.pritaren.galileo.modules;

import java.util.HashMap;
import java.util.Map;

class DataRequest {

    public static enum ResponseType {
        json,
        text, jsonp,
    }

    private ResponseType responseType = ResponseType.text;
    /**
     * Default of 3000, which the constructor also uses when the builder passes 0.
     */
    private int timeout = 3000;

    private String url;
    private String tag;
    private Map<String, String> headers;
    private String body;

    private DataRequest(String url, String tag,
            Map<String, String> headers, String body, ResponseType responseType, int timeout) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.body = body;
        // A null type is what the builder holds when responseType(...) was never called, so it
        // becomes the text default.
        this.responseType = (responseType == null) ? ResponseType.text : responseType;
        // Only exactly 0 means unset; a negative timeout is kept as given.
        this.timeout = (timeout == 0) ? 3000 : timeout;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTag() {
        return this.tag;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public String getBody() {
        return this.body;
    }

    public ResponseType getResponseType() {
        return this.responseType;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public static class Builder {

        private String url;
        private String tag;
        private Map<String, String> headers = new HashMap<>();
        private String body;
        private ResponseType responseType;
        /**
         * Stays 0 unless timeout(...) is called, which the constructor turns into 3000.
         */
        private int timeout;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder header(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder body(String data) {
            body = data;
            return this;
        }

        /**
         * Matches the enum names exactly and case-sensitively, so "json" gives json, but "JSON",
         * null or any other string gives text.
         */
        public Builder responseType(String type) {
            if (ResponseType.json.name().equals(type))
                responseType = ResponseType.json;
            else if (ResponseType.jsonp.name().equals(type))
                responseType = ResponseType.jsonp;
            else
                responseType = ResponseType.text;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public DataRequest build() {
            return new DataRequest(url, tag, headers,
                    body, responseType, timeout);
        }
    }

}
