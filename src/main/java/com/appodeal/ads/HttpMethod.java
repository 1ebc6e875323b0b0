/*
 * The HTTP verbs a BaseRequest is built with; init requests use Post.
 */
package com.appodeal.ads;

enum HttpMethod {
    Get,
    Post
}
