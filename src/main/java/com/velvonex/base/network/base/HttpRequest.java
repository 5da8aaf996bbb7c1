/*
 * Collects a url, two header values and params through a fluent builder, then turns them into a
 * RequestContent, rejecting a missing url or missing params.
 */
package com.velvonex.base.network.base;

import com.velvonex.base.exception.VelvonexRuntimeException;

public class HttpRequest {

    public static class HttpRequestBuilder {

        private String mUrl;
        /**
         * Header values start as empty strings, so RequestContent receives null for them only if a
         * caller passes null explicitly.
         */
        private String mCodeHeader = "";
        private String mValidationHeader = "";
        private Object mParams;

        public HttpRequestBuilder addUrl(String url) {
            mUrl = url;
            return this;
        }

        public HttpRequestBuilder addCodeHeader(String codeHeader) {
            mCodeHeader = codeHeader;
            return this;
        }

        public HttpRequestBuilder addValidationHeader(String validationHeader) {
            mValidationHeader = validationHeader;
            return this;
        }

        public HttpRequestBuilder addParams(Object params) {
            mParams = params;
            return this;
        }

        /**
         * url and params are required; a missing one throws VelvonexRuntimeException.
         */
        public RequestContent build() {
            // The checks run in order, so when both values are missing the message names the url.
            if (mUrl == null) {
                throw new VelvonexRuntimeException("url is null");
            }

            if (mParams == null) {
                throw new VelvonexRuntimeException("params is null");
            }
            return new RequestContent.RequestContentBuilder().requestUrl(mUrl).addCodeHeader(mCodeHeader).addValidationHeader(mValidationHeader)
                    .addParams(mParams).build();
        }

    }
}
