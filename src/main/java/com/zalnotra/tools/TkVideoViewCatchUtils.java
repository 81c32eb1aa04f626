/*
 * Keeps one process-wide pool of WebRTC SurfaceViewRenderer views so they are reused instead of
 * rebuilt. Each pooled renderer maps to a tag, and an empty tag marks it free. getRenderer hands
 * out a free renderer, or builds a new one, and binds it to the tag. onClearSurfaceViewPeerid
 * frees a renderer by blanking its tag and detaching it from its parent. Renderers are only ever
 * added to the map.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.HashMap;

import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

public class TkVideoViewCatchUtils {
    /**
     * Keys form the pool; the value is the bound tag, with "" meaning unbound.
     */
    private HashMap<SurfaceViewRenderer,String>  rendererArrayList= new HashMap<SurfaceViewRenderer,String>();



    private static TkVideoViewCatchUtils mInstance;

    public static TkVideoViewCatchUtils getmInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (TkVideoViewCatchUtils.class) {
            if (mInstance == null) {
                mInstance = new TkVideoViewCatchUtils();
            }
            return mInstance;
        }
    }

    public SurfaceViewRenderer getRenderer(Context act, String tag) {
        synchronized (this) {
            SurfaceViewRenderer surfaceViewRenderer = null;
            // Takes the first renderer whose tag is null or empty, in HashMap order. Example: with
            // pool {A:"p1", B:""} and tag "p2", B is returned and mapped to "p2"; with only
            // {A:"p1"}, a new renderer C is created and added.
            if (rendererArrayList.size()>0){
                for (SurfaceViewRenderer key : rendererArrayList.keySet()) {
                    if (TextUtils.isEmpty(rendererArrayList.get(key))){
                        surfaceViewRenderer=key;
                        break;
                    }
                }
                if (surfaceViewRenderer!=null){   //如果有空的
                    //设置状态绑定peerid
                    rendererArrayList.put(surfaceViewRenderer,tag);
                }else {  //重新创建新的
                    surfaceViewRenderer = onCreateSurfaceView(act);
                    rendererArrayList.put(surfaceViewRenderer,tag);
                }
                return surfaceViewRenderer;
            }else {
                surfaceViewRenderer = onCreateSurfaceView(act);
                rendererArrayList.put(surfaceViewRenderer,tag);
                return surfaceViewRenderer;
            }
        }
    }



    public void onClearSurfaceViewPeerid(SurfaceViewRenderer surfaceViewRenderer){
        if (surfaceViewRenderer !=null){   //设置状态取消绑定peerid
            // Blanking the tag returns the renderer to the pool for the next getRenderer call.
            rendererArrayList.put(surfaceViewRenderer,"");
        }
        if (surfaceViewRenderer != null && surfaceViewRenderer.getParent()!=null){
            // A View can have only one parent, so the renderer must be detached before another
            // container can add it.
            removeSelfFromParent(surfaceViewRenderer);
        }
    }


    public void removeSelfFromParent(SurfaceViewRenderer mView) {
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                parent.removeView(mView);
            }
        }
    }

    public void onClearAllSurfaceViewPeerid(){
        // put on keys that already exist only changes values, so this loop does not alter the key
        // set it walks.
        for (SurfaceViewRenderer key : rendererArrayList.keySet()) {
            onClearSurfaceViewPeerid(key);
        }
    }


    private SurfaceViewRenderer onCreateSurfaceView(Context act) {
                //以下代码执行顺序勿改
        SurfaceViewRenderer surfaceViewRenderer = new SurfaceViewRenderer(act.getApplicationContext());
        // Uses the application context, so pooled views do not hold the caller's activity. Each
        // renderer gets a fresh EGL context and no event listener. Media-overlay z-order lets it
        // sit above another SurfaceView, and aspect-fit scaling letterboxes instead of cropping.
        surfaceViewRenderer.init(EglBase.create().getEglBaseContext(),null);
        surfaceViewRenderer.setZOrderMediaOverlay(true);
        surfaceViewRenderer.setZOrderOnTop(false);
        surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        return surfaceViewRenderer;
    }


}
