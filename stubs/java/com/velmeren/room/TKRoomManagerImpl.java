/*
 * Stand-in for the room engine (a WebRTC media engine talking to a room server), which cannot be had here:
 * it asks the server stand-in's room check to join, then plays a room with this one client in it
 * (its own messages, property changes and evictions come back to the observer), sends no media,
 * shows each played video as one solid colour of its peer's, and answers every other call with
 * the value it was given or 0 / false / null / "".
 */
package com.velmeren.room;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

public class TKRoomManagerImpl {

    public static String autoSubAV = "autoSubAV";
    public static String AudioSource = "AudioSource";
    public static String max_reconnect_count = "max_reconnect_count";
    public static String useSecureSocket = "useSecureSocket";
    public static String encryptMediaData = "encryptMediaData";
    public static String tkHost = "tkHost";
    public static String tkPort = "tkPort";
    public static String hasWhiteboard = "hasWhiteboard";
    public static String isAutoDisconnect = "isAutoDisconnect";
    public static String isDisableAGC = "isDisableAGC";
    public static String tkRoomType = "tkRoomType";
    public static String tkVideocodec = "tkVideocodec";
    public static String tkAutoCloseCamera = "tkAutoCloseCamera";
    public static String tkAudioStereo = "tkAudioStereo";
    public static String tkCheckroomInterrupt = "tkCheckroomInterrupt";
    public static String tkUiVersion = "tkUiVersion";
    public static String companyDomain = "companyDomain";

    private static final int TIMEOUT_MS = 5000;

    private static TKRoomManagerImpl mInstance;

    private TKRoomManagerObserver observer;
    private TKMediaFrameObserver mediaFrameObserver;

    private JSONObject roomProperties;
    private RoomUser mySelf;
    private final Map<String, RoomUser> users = new LinkedHashMap<String, RoomUser>();
    /**
     * The view each peer's video is played on.
     */
    private final Map<String, Object> videoViews = new HashMap<String, Object>();

    private boolean inBackGround;
    private boolean muteAllStream;
    private boolean audioOnlyRoom;
    private boolean localVideoEnabled = true;
    private boolean localAudioEnabled = true;
    private String defaultServerName = "";

    public static synchronized TKRoomManagerImpl getInstance() {
        if (mInstance == null) {
            mInstance = new TKRoomManagerImpl();
        }
        return mInstance;
    }

    public static void init(Context context, String appid, HashMap<String, Object> attribute) {
    }

    public static void setLoggerInfo(int level, String file) {
    }

    public void setAttributes(Map<String, Object> attributes) {
    }

    public void setLocalVideoMirrorMode(TKVideoMirrorMode mode) {
    }

    public boolean isInBackGround() {
        return inBackGround;
    }

    public void setInBackGround(boolean inBackGround) {
        this.inBackGround = inBackGround;
    }

    public void setDeviceType(String deviceType) {
    }

    public boolean isAudioOnlyRoom() {
        return audioOnlyRoom;
    }

    public boolean isMuteAllStream() {
        return muteAllStream;
    }

    public void setMuteAllStream(boolean muteAllStream) {
        this.muteAllStream = muteAllStream;
    }

    public int setVideoProfile(int width, int height) {
        return 0;
    }

    public int setVideoProfile(VideoProfile profile) {
        return 0;
    }

    public void setTestServer(String ip, int port) {
    }

    public void registerRoomObserver(TKRoomManagerObserver observer) {
        this.observer = observer;
    }

    public void registerMediaFrameObserver(TKMediaFrameObserver observer) {
        this.mediaFrameObserver = observer;
    }

    /**
     * Asks GET http://host:port/room/check on a background thread. Result 0 puts this client in
     * the room and reports onRoomJoined; another result is reported through onError, and no
     * answer as onError(-1).
     */
    public int joinRoom(final String host, final int port, final String nickname, Map<String, Object> params, final Map<String, Object> properties) {
        final String serial = String.valueOf(params.get("serial"));
        final Object password = params.get("password");
        final String userid = String.valueOf(params.get("userid"));
        final int role = Integer.parseInt(String.valueOf(params.get("userrole")));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    StringBuilder query = new StringBuilder();
                    query.append("serial=").append(URLEncoder.encode(serial, "UTF-8"));
                    if (password != null) {
                        query.append("&password=").append(URLEncoder.encode(String.valueOf(password), "UTF-8"));
                    }
                    query.append("&userrole=").append(role);
                    query.append("&nickname=").append(URLEncoder.encode(String.valueOf(nickname), "UTF-8"));
                    query.append("&userid=").append(URLEncoder.encode(userid, "UTF-8"));
                    answer = new JSONObject(get("http://" + host + ":" + port + "/room/check?" + query));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                final JSONObject result = answer;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            observer.onError(-1, "network error");
                            return;
                        }
                        int code = result.optInt("result", -1);
                        if (code != 0) {
                            observer.onError(code, "room check refused");
                            return;
                        }
                        users.clear();
                        videoViews.clear();
                        roomProperties = result.optJSONObject("room");
                        mySelf = new RoomUser(userid, role);
                        mySelf.properties.put("nickname", nickname);
                        mySelf.properties.put("role", role);
                        mySelf.properties.put("publishstate", 0);
                        if (properties != null) {
                            mySelf.properties.putAll(properties);
                        }
                        users.put(userid, mySelf);
                        observer.onRoomJoined();
                    }
                });
            }
        }).start();
        return 0;
    }

    private static String get(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public int joinRoomEx(String roomID, String nickname, String thirdUid, Map<String, Object> params) {
        return 0;
    }

    public int joinRoomEx(String roomID, String nickname, String thirdUid, Map<String, Object> userParams, Map<String, Object> tokenParams) {
        return 0;
    }

    public void switchService(String serverName) {
    }

    /**
     * Empties the room and reports onRoomLeaved; -1 when this client is not in a room.
     */
    public int leaveRoom(boolean enforce) {
        if (mySelf == null) {
            return -1;
        }
        clearRoom();
        post(new Runnable() {
            @Override
            public void run() {
                observer.onRoomLeaved();
            }
        });
        return 0;
    }

    private void clearRoom() {
        roomProperties = null;
        mySelf = null;
        users.clear();
        videoViews.clear();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public JSONObject getRoomProperties() {
        return roomProperties;
    }

    public RoomUser getMySelf() {
        return mySelf;
    }

    public RoomUser getUser(String userID) {
        return users.get(userID);
    }

    public Map<String, RoomUser> getUsers() {
        return users;
    }

    public int playVideo(String peerID, Object view, RendererCommon.ScalingType scalingType) {
        videoViews.put(peerID, view);
        ((View) view).setBackgroundColor(Color.HSVToColor(new float[]{(peerID.hashCode() & 0xff) * 360f / 256, 0.6f, 0.8f}));
        return 0;
    }

    public int playVideo(String peerID, Object view, RendererCommon.ScalingType scalingType, String physicalID) {
        return playVideo(peerID, view, scalingType);
    }

    public int unPlayVideo(String peerID) {
        View view = (View) videoViews.remove(peerID);
        if (view != null) {
            view.setBackground(null);
        }
        return 0;
    }

    public int unPlayVideo(String peerID, String physicalID) {
        return unPlayVideo(peerID);
    }

    public int playMedia(String peerID, Object view) {
        return 0;
    }

    public int playScreen(String peerID, Object view) {
        return 0;
    }

    public int playFile(String peerID, Object view) {
        return 0;
    }

    public int unPlayScreen(String peerID) {
        return 0;
    }

    public int unPlayFile(String peerID) {
        return 0;
    }

    public int unPlayMedia(String peerID) {
        return 0;
    }

    public int playAudio(String peerID) {
        return 0;
    }

    public int unPlayAudio(String peerID) {
        return 0;
    }

    public int publishVideo() {
        return changeMyPublishState(2, 0);
    }

    public int publishAudio() {
        return changeMyPublishState(1, 0);
    }

    public int unPublishVideo() {
        return changeMyPublishState(0, 2);
    }

    public int unPublishAudio() {
        return changeMyPublishState(0, 1);
    }

    /**
     * Sets and clears bits of one's own publishstate (1 audio, 2 video) as a property change.
     */
    private int changeMyPublishState(int set, int clear) {
        if (mySelf == null) {
            return -1;
        }
        int state = (mySelf.publishState | set) & ~clear;
        return changeUserProperty(mySelf.peerId, "__all", "publishstate", state);
    }

    public int changeUserPropertyByRole(int[] roles, String tellWhom, HashMap<String, Object> properties) {
        return 0;
    }

    public int changeUserPropertyByRole(int[] roles, String tellWhom, HashMap<String, Object> properties, HashMap<String, Object> option) {
        return 0;
    }

    public int batchChangeUserProperty(String[] peers, String tellWhom, HashMap<String, Object> properties) {
        return 0;
    }

    public int batchChangeUserProperty(String[] peers, String tellWhom, HashMap<String, Object> properties, HashMap<String, Object> option) {
        return 0;
    }

    public int changeUserProperty(String peerID, String tellWhom, String key, Object value) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put(key, value);
        return changeUserProperty(peerID, tellWhom, properties);
    }

    public int changeUserProperty(String peerID, String tellWhom, String key, Object value, HashMap<String, Object> option) {
        return changeUserProperty(peerID, tellWhom, key, value);
    }

    /**
     * Updates the user at once (publishState too, for "publishstate") and reports
     * onUserPropertyChanged; -1 when no such user is in the room.
     */
    public int changeUserProperty(String peerID, String tellWhom, HashMap<String, Object> properties) {
        final RoomUser user = users.get(peerID);
        if (user == null) {
            return -1;
        }
        final HashMap<String, Object> changed = new HashMap<String, Object>(properties);
        user.properties.putAll(changed);
        if (changed.containsKey("publishstate")) {
            user.publishState = Integer.parseInt(String.valueOf(changed.get("publishstate")));
        }
        final String fromId = mySelf.peerId;
        post(new Runnable() {
            @Override
            public void run() {
                observer.onUserPropertyChanged(user, changed, fromId);
            }
        });
        return 0;
    }

    public int changeUserProperty(String peerID, String tellWhom, HashMap<String, Object> properties, HashMap<String, Object> option) {
        return changeUserProperty(peerID, tellWhom, properties);
    }

    public int disableLocalVideo(boolean value) {
        return 0;
    }

    public int disableLocalAudio(boolean value) {
        return 0;
    }

    public int sendMessage(String message, String toID, Map<String, Object> extensionaMap) {
        return 0;
    }

    /**
     * A message to "__all" comes back to this client as onRemotePubMsg; -1 outside a room.
     */
    public int pubMsg(final String msgName, final String msgID, String toID, final Object data, boolean save, String associatedMsgID, String associatedUserID) {
        if (mySelf == null) {
            return -1;
        }
        if ("__all".equals(toID)) {
            final String fromId = mySelf.peerId;
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onRemotePubMsg(msgID, msgName, data, fromId);
                }
            });
        }
        return 0;
    }

    public int pubMsg(String msgName, String msgID, String toID, Object data, boolean save, String associatedMsgID, String associatedUserID, HashMap<String, Object> attrMap) {
        return pubMsg(msgName, msgID, toID, data, save, associatedMsgID, associatedUserID);
    }

    public int pubMsg(String msgName, String msgID, String toID, Object data, boolean save, long expiresabs) {
        return pubMsg(msgName, msgID, toID, data, save, null, null);
    }

    public int pubMsg(String msgName, String msgID, String toID, Object data, boolean save, long expiresabs, long expires) {
        return pubMsg(msgName, msgID, toID, data, save, null, null);
    }

    /**
     * A deletion for "__all" comes back to this client as onRemoteDelMsg; -1 outside a room.
     */
    public int delMsg(final String msgName, final String msgID, String toID, final Object data) {
        if (mySelf == null) {
            return -1;
        }
        if ("__all".equals(toID)) {
            final String fromId = mySelf.peerId;
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onRemoteDelMsg(msgID, msgName, data, fromId);
                }
            });
        }
        return 0;
    }

    public int evictUser(String userID) {
        return evictUser(userID, 0);
    }

    /**
     * Evicting oneself empties the room and reports onKickedout(reason).
     */
    public int evictUser(String userID, final int reason) {
        if (mySelf == null || !mySelf.peerId.equals(userID)) {
            return -1;
        }
        clearRoom();
        post(new Runnable() {
            @Override
            public void run() {
                observer.onKickedout(reason);
            }
        });
        return 0;
    }

    public int selectCameraPosition(boolean front) {
        return 0;
    }

    public boolean isLocalVideoEnabled() {
        return localVideoEnabled;
    }

    public int enableLocalVideo(boolean enable) {
        localVideoEnabled = enable;
        return 0;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    public int enableLocalAudio(boolean enable) {
        localAudioEnabled = enable;
        return 0;
    }

    public int setRemoteAudioVolume(double volume, String peerId, int type) {
        return 0;
    }

    public int useLoudSpeaker(boolean use) {
        return 0;
    }

    public String getVersion() {
        return "";
    }

    public void pauseLocalCamera() {
    }

    public void resumeLocalCamera() {
    }

    public void startShareMedia(String mediaPath, boolean isVideo, String toWho, Map<String, Object> attsMap) {
    }

    public boolean stopShareMedia() {
        return false;
    }

    public void seekMedia(long position) {
    }

    public void playMedia(boolean isPlay) {
    }

    public void enableOtherAudio(boolean isMute) {
    }

    public void startRecordStream(String peerId, int convert, StreamRecordCallBack recordCallBack) {
    }

    public void stopRecordStream(String peerId, StreamRecordCallBack recordCallBack) {
    }

    public int startServerRecord(int recordType, int convert, int layout, long expiresabs, long expires) {
        return 0;
    }

    public int startServerRecord(HashMap<String, Object> paramData, long expiresabs, long expires) {
        return 0;
    }

    public int stopServerRecord() {
        return 0;
    }

    public void enableSendMyVoice(boolean value) {
    }

    public void changeDefaultServer(String server) {
        defaultServerName = server;
    }

    public String getDefaultServerName() {
        return defaultServerName;
    }

    public void switchOnlyAudioRoom(boolean audioonlyRoom) {
        audioOnlyRoom = audioonlyRoom;
    }

    public void getRoomUserNum(int[] roles, String search) {
    }

    public void getRoomUsers(int[] roles, int start, int maxnum, String search, HashMap<String, Object> order) {
    }

    public void getHistory() {
    }

    public String getRoomName() {
        return roomProperties == null ? "" : roomProperties.optString("roomname");
    }

    /**
     * Forgets the room and the observers.
     */
    public void destroy() {
        clearRoom();
        observer = null;
        mediaFrameObserver = null;
    }

    public int startPlayAudioFile(String url, boolean loop, Progress progress) {
        return 0;
    }

    public int startPlayAudioFile(AssetFileDescriptor assetFileDescriptor, boolean loop, Progress progress) {
        return 0;
    }

    public int startPlayAudioFile(int resId, boolean loop, Progress progress) {
        return 0;
    }

    public int stopPlayAudioFile(int audioId) {
        return 0;
    }

    public int pauseAudioFile(int audioId) {
        return 0;
    }

    public int resumeAudioFile(int audioId) {
        return 0;
    }

    public int setAudioFileVolume(int audioId, float volume) {
        return 0;
    }

    public String[] getDeviceNames() {
        return null;
    }

    public void switchCameraByName(String name) {
    }

    public void startShareScreen(Intent mediaProjectionPermissionResultData) {
    }

    public void stopShareScreen() {
    }

    public int startAudioRecording(String savePath) {
        return 0;
    }

    public int stopAudioRecording() {
        return 0;
    }

    public int pauseAudioRecording(boolean isPause) {
        return 0;
    }

    public int enableDualStream(boolean enable) {
        return 0;
    }

    public int setSmallStreamParameter(VideoProfile profile) {
        return 0;
    }

    public int setRemoteDefaultVideoStreamType(TK_VIDEO_STREAM_TYPE streamType) {
        return 0;
    }

    public int setRemoteVideoStreamType(TK_VIDEO_STREAM_TYPE streamType, String peerID, String deviceID) {
        return 0;
    }

    public void uploadLogWithLevel(int level, String log) {
    }
}
