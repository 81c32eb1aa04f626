/*
 * Stand-in for the WebRTC video renderer library, which cannot be had here:
 * a SurfaceView that a peer's video would be drawn on; it draws nothing.
 */
package org.tkwebrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }
}
