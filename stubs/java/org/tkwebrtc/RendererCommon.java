/*
 * Stand-in for the WebRTC video renderer library, which cannot be had here:
 * the scaling types and the renderer event callback.
 */
package org.tkwebrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT
    }

    public interface RendererEvents {
    }
}
