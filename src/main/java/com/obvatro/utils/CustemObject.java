/*
 * Holds one string, empty by default, that toString returns unchanged.
 */
package com.obvatro.utils;

public class CustemObject {
    public String data = "";

    public String toString() {
        return this.data;
    }
}
