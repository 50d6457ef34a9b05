// Stand-in for the camera vendor's native MP4 recording module (com.libemp4.Emp4Module): init only marks it ready.
package com.libemp4;

public class Emp4Module {
    private static volatile boolean ready;

    public static void init() {
        ready = true;
    }
}
