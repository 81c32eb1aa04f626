/*
 * Runs the classroom screen and keeps one video renderer per publishing peer in videoViews, laid
 * out side by side in video_container. doPlayVideo and doUnPlayVideo are the paths that add and
 * remove renderers. The forwarded user joined, left and publish-state events go through them, as
 * does freeAllVideo on leave, kick-out and destroy. The ClassBegin message starts publishing the
 * local audio and video, and its deletion stops it. While the screen is stopped but not finishing,
 * MonitorService runs with this class's name.
 */
package com.zalnotra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerObserver;
import com.zalnotra.R;
import com.zalnotra.room.OtherCompanyLogic;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.MonitorService;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.holder.OneToOneRootHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

/**
 * The classroom, opened by RoomClient once the room is joined. Shows a renderer for each user
 * whose video is published, publishes the local user's audio and video when the class begins,
 * and leaves the room from its leave button or Back. RoomClient hands it the engine's events.
 */
public class OneToOne extends Activity implements TKRoomManagerObserver {

    private OneToOneRootHolder mRootHolder;
    /**
     * The renderer playing each peer's video.
     */
    private HashMap<String, SurfaceViewRenderer> videoViews = new HashMap<String, SurfaceViewRenderer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(this).inflate(R.layout.tk_activity_classroom, null);
        setContentView(root);
        mRootHolder = new OneToOneRootHolder(root);
        root.findViewById(R.id.tk_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveRoom();
            }
        });
        // Engine events reach this screen only from this point on, and users already in the room
        // are caught up by the loop below.
        RoomClient.getInstance().setRoomObserver(this);
        OtherCompanyLogic.getInstance().beforeClassMode();
        for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
            if (isVideoPublished(user)) {
                doPlayVideo(user.peerId);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stops the service that onStop may have started, so returning to the screen removes its
        // notification.
        stopService(new Intent(this, MonitorService.class));
    }

    /**
     * Going to the background keeps a notification that leads back to this screen; a rotation
     * does not.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing() && !isChangingConfigurations()) {
            Intent intent = new Intent(this, MonitorService.class);
            intent.putExtra(MonitorService.KEY, getClass().getName());
            // From Android O an app in the background has to start such a service with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the renderers and clearing the observer means RoomClient no longer forwards
        // events to a destroyed activity.
        freeAllVideo();
        stopService(new Intent(this, MonitorService.class));
        RoomClient.getInstance().setRoomObserver(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        leaveRoom();
    }

    private void leaveRoom() {
        // Leaves the room first, then frees the renderers, then closes the screen. If onRoomLeaved
        // also frees them, it finds the map already empty.
        TKRoomManager.getInstance().leaveRoom();
        freeAllVideo();
        finish();
    }

    private boolean isVideoPublished(RoomUser user) {
        // Only the states 2 and 3 count, and any other value is treated as no video.
        return user.publishState == 2 || user.publishState == 3;
    }

    private void doPlayVideo(String peerId) {
        // A peer that is already shown keeps its renderer, so repeated publish events do not add a
        // second view.
        if (videoViews.containsKey(peerId)) {
            return;
        }
        SurfaceViewRenderer renderer = TkVideoViewCatchUtils.getmInstance().getRenderer(this, peerId);
        mRootHolder.video_container.addView(renderer);
        // This runs before the map entry is added, because layoutVideos reads the container's
        // children and not the map.
        layoutVideos();
        videoViews.put(peerId, renderer);
        TKRoomManager.getInstance().playVideo(peerId, renderer, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    private void doUnPlayVideo(String peerId) {
        // remove returns null for a peer that has no renderer, for example a user who leaves
        // without publishing, so nothing happens.
        SurfaceViewRenderer renderer = videoViews.remove(peerId);
        if (renderer != null) {
            TKRoomManager.getInstance().unPlayVideo(peerId);
            TkVideoViewCatchUtils.getmInstance().onClearSurfaceViewPeerid(renderer);
            layoutVideos();
        }
    }

    /**
     * Gives each renderer an equal column of video_container, so that none covers another.
     */
    private void layoutVideos() {
        FrameLayout container = mRootHolder.video_container;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            // For example, a 1080-px-wide screen with 3 children gives 360-px columns at left
            // margins 0, 360 and 720.
            int width = getResources().getDisplayMetrics().widthPixels / count;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = i * width;
            container.getChildAt(i).setLayoutParams(params);
        }
    }

    private void freeAllVideo() {
        // Iterates over a copy of the keys because doUnPlayVideo removes entries from videoViews
        // during the loop.
        for (String peerId : new ArrayList<String>(videoViews.keySet())) {
            doUnPlayVideo(peerId);
        }
    }

    @Override
    public void onRoomJoined() {
    }

    @Override
    public void onRoomLeaved() {
        freeAllVideo();
        finish();
    }

    @Override
    public void onError(int errorCode, String errMsg) {
    }

    @Override
    public void onUserJoined(RoomUser user) {
        if (isVideoPublished(user)) {
            doPlayVideo(user.peerId);
        }
    }

    @Override
    public void onUserLeft(RoomUser user) {
        doUnPlayVideo(user.peerId);
    }

    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> changed, String fromId) {
        // Only publishstate changes matter here. A peer moving between states 2 and 3 hits the
        // early return in doPlayVideo.
        if (changed.containsKey("publishstate")) {
            if (isVideoPublished(user)) {
                doPlayVideo(user.peerId);
            } else {
                doUnPlayVideo(user.peerId);
            }
        }
    }

    @Override
    public void onRemotePubMsg(String id, String name, Object data, String fromId) {
        if ("ClassBegin".equals(name)) {
            TKRoomManager.getInstance().publishAudio();
            TKRoomManager.getInstance().publishVideo();
        }
    }

    @Override
    public void onRemoteDelMsg(String id, String name, Object data, String fromId) {
        if ("ClassBegin".equals(name)) {
            TKRoomManager.getInstance().unPublishAudio();
            TKRoomManager.getInstance().unPublishVideo();
        }
    }

    @Override
    public void onKickedout(int reason) {
        freeAllVideo();
        finish();
    }
}
