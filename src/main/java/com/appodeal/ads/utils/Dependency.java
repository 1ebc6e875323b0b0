package com.appodeal.ads.utils;

/**
 * A class a network would like to find, with a hint logged when it is missing.
 */
public class Dependency {
    private final String className;
    private final String message;

    public Dependency(String className, String message) {
        this.className = className;
        this.message = message;
    }

    public String getClassName() {
        return className;
    }

    public String getMessage() {
        return message;
    }
}
