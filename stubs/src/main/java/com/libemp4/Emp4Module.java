// Stand-in for the camera vendor's native MP4 recording module (com.libemp4.Emp4Module): there is no native library
// to load, so init has nothing to do.
package com.libemp4;

public class Emp4Module {
    public static void init() {
    }
}
