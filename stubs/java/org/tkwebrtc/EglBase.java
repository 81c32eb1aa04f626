/*
 * Stand-in for the WebRTC video renderer library, which cannot be had here:
 * the GL context holder the renderers are initialised with; it holds no GL context.
 */
package org.tkwebrtc;

public class EglBase {

    private final Context eglBaseContext = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public static class Context {
    }
}
