/*
 * Holds one class name and flattens an array of these into a String array of the names, in the
 * same order.
 */
package com.appodeal.ads.utils;

public class RequiredClass {
    private final String className;

    public RequiredClass(String className) {
        this.className = className;
    }

    public static String[] toClassNames(RequiredClass[] requiredClasses) {
        String[] names = new String[requiredClasses.length];
        for (int i = 0; i < requiredClasses.length; i++) {
            names[i] = requiredClasses[i].className;
        }
        return names;
    }
}
