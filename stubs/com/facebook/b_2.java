// Stand-in for the hidden-string helper: it decodes nothing and gives an empty string.
package com.facebook;

public class b_2 {
    public static String k(int index) { return ""; }
}
