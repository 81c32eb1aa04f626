/*
 * Exposes the room client's operations through one shared facade whose methods forward unchanged
 * to TKRoomManagerImpl and return whatever it returns. getInstance creates the facade lazily with
 * double-checked locking, and each new facade fetches the implementation's instance when it is
 * built. destroy tears down the implementation and drops the facade, so the next getInstance
 * builds a new facade bound to whatever TKRoomManagerImpl.getInstance then returns. The static
 * init and setLoggerInfo calls go straight to the implementation class without creating a facade,
 * and the public static String fields copy the implementation's option keys.
 */
package com.velmeren.room;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.support.annotation.RequiresApi;

import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

public class TKRoomManager {

    /**
     * Volatile so a thread that reads a non-null value without locking also sees a fully
     * constructed facade.
     */
    private static volatile TKRoomManager Instance;
    /**
     * Bound once per facade when it is constructed; destroy does not reset it but discards the
     * facade itself.
     */
    private TKRoomManagerImpl manager = TKRoomManagerImpl.getInstance();

    /**
     * Each key is copied from TKRoomManagerImpl when this class is initialised; assigning a new
     * value to one of these public fields changes only this copy, not the implementation's field.
     */
    public static String autoSubAV = TKRoomManagerImpl.autoSubAV;
    public static String AudioSource = TKRoomManagerImpl.AudioSource;
    public static String max_reconnect_count = TKRoomManagerImpl.max_reconnect_count;
    public static String useSecureSocket = TKRoomManagerImpl.useSecureSocket;
    public static String enctryptMediaData = TKRoomManagerImpl.encryptMediaData;
    public static String tkHost = TKRoomManagerImpl.tkHost;
    public static String tkPort = TKRoomManagerImpl.tkPort;
    public static String hasWhiteboard = TKRoomManagerImpl.hasWhiteboard;
    public static String isAutoDisconnect = TKRoomManagerImpl.isAutoDisconnect;
    public static String isDisableAGC = TKRoomManagerImpl.isDisableAGC;
    public static String tkRoomType = TKRoomManagerImpl.tkRoomType;
    public static String tkVideocodec = TKRoomManagerImpl.tkVideocodec;
    public static String tkAutoCloseCamera = TKRoomManagerImpl.tkAutoCloseCamera;
    public static String tkAudioStereo = TKRoomManagerImpl.tkAudioStereo;
    public static String tkCheckroomInterrupt = TKRoomManagerImpl.tkCheckroomInterrupt;
    public static String tkUiVersion = TKRoomManagerImpl.tkUiVersion;
    public static String companyDomain = TKRoomManagerImpl.companyDomain;

    /**
     * The map is passed straight through; nothing is copied or checked here.
     */
    @Deprecated
    public void setAttributes(Map<String, Object> attributes) {
        manager.setAttributes(attributes);
    }

    public void setLocalVideoMirrorMode(TKVideoMirrorMode mode) {
        manager.setLocalVideoMirrorMode(mode);
    }

    /**
     * Background state lives in the implementation; this getter and setInBackGround only read and
     * write it there.
     */
    public boolean isInBackGround() {
        return manager.isInBackGround();
    }

    public void setInBackGround(boolean inBackGround) {
        manager.setInBackGround(inBackGround);
    }

    public void setDeviceType(String deviceType) {
        manager.setDeviceType(deviceType);
    }

    public boolean isAudioOnlyRoom() {
        return manager.isAudioOnlyRoom();
    }

    public boolean isMuteAllStream() {
        return manager.isMuteAllStream();
    }

    public void setMuteAllStream(boolean muteAllStream) {
        manager.setMuteAllStream(muteAllStream);
    }

    /**
     * Static, so it can run before any facade exists and does not create one.
     */
    public static void init(Context context, String appid, HashMap<String, Object> attribute) {
        TKRoomManagerImpl.init(context, appid, attribute);
    }

    /**
     * Also static and independent of the facade instance.
     */
    public static void setLoggerInfo(int level, String file) {
        TKRoomManagerImpl.setLoggerInfo(level, file);
    }

    /**
     * Kept alongside the VideoProfile overload; both return the implementation's result code
     * unchanged.
     */
    @Deprecated
    public int setVideoProfile(int width, int height) {
        return manager.setVideoProfile(width, height);
    }

    public int setVideoProfile(VideoProfile profile) {
        return manager.setVideoProfile(profile);
    }

    public static TKRoomManager getInstance() {
        // Reads the volatile field once into a local so the common path makes a single volatile
        // read.
        TKRoomManager inst = Instance;
        if (inst == null) {
            synchronized (TKRoomManager.class) {
                // Re-checked under the class lock so two threads passing the first check together
                // create only one facade.
                inst = Instance;
                if (inst == null) {
                    inst = new TKRoomManager();
                    // Assigned only after the constructor has run, which with volatile keeps other
                    // threads from seeing a partly built facade.
                    Instance = inst;
                }
            }
        }

        return inst;
    }
    /**
     * Host and port are forwarded with no validation here.
     */
    public void setTestServer(String ip, int port) { manager.setTestServer(ip, port);}
    /**
     * Observers are handed to the implementation; the facade keeps no reference to them.
     */
    public void registerRoomObserver(TKRoomManagerObserver observer) {
        manager.registerRoomObserver(observer);
    }

    public void registerMediaFrameObserver(TKMediaFrameObserver observer) {
        manager.registerMediaFrameObserver(observer);
    }

    /**
     * The final modifier on properties only prevents reassignment inside this method; the map is
     * passed on as is.
     */
    public int joinRoom(String host, int port, String nickname, Map<String, Object> params, final Map<String, Object> properties) {
        return manager.joinRoom(host, port, nickname, params, properties);
    }

    /**
     * The second overload splits user parameters from token parameters; this one passes a single
     * map.
     */
    public int joinRoomEx(String roomID, String nickname, String thirdUid, Map<String, Object> params) {
        return manager.joinRoomEx(roomID, nickname, thirdUid, params);
    }

    public int joinRoomEx(String roomID, String nickname, String thirdUid, Map<String, Object> userParams, Map<String, Object> tokenParams) {
        return manager.joinRoomEx(roomID, nickname, thirdUid, userParams, tokenParams);
    }

    public void switchService(String serverName) {
        manager.switchService(serverName);
    }

    /**
     * Always requests a non-enforced leave by passing false to the private overload.
     */
    public int leaveRoom() {
        return leaveRoom(false);
    }

    /**
     * Private, so code outside this class cannot ask for an enforced leave through the facade;
     * leaveRoom() is its only caller here.
     */
    private int leaveRoom(boolean enforce) {
        return manager.leaveRoom(enforce);
    }

    /**
     * These getters are final so subclasses cannot replace them; each returns the implementation's
     * result.
     */
    public final JSONObject getRoomProperties() {
        return manager.getRoomProperties();
    }

    public final RoomUser getMySelf() {
        return manager.getMySelf();
    }

    public final RoomUser getUser(String userID) {
        return manager.getUser(userID);
    }

    public final Map<String, RoomUser> getUsers() {
        return manager.getUsers();
    }

    /**
     * The view is typed as Object, so the compiler accepts any value and the facade adds no check
     * before forwarding.
     */
    public int playVideo(final String peerID, final Object view, RendererCommon.ScalingType scalingType) {
        return manager.playVideo(peerID, view, scalingType);
    }

    /**
     * The physicalID form pairs with the unPlayVideo overload that takes the same identifier.
     */
    public int playVideo(final String peerID, final Object view, RendererCommon.ScalingType scalingType, final String physicalID) {
        return manager.playVideo(peerID, view, scalingType, physicalID);
    }

    public int unPlayVideo(final String peerID) {
        return manager.unPlayVideo(peerID);
    }

    public int unPlayVideo(final String peerID, final String physicalID) {
        return manager.unPlayVideo(peerID, physicalID);
    }

    /**
     * playMedia, playScreen and playFile each forward a peer and a view to their own
     * implementation method, and each has an unPlay counterpart taking only the peer.
     */
    public int playMedia(final String peerID, final Object view) {
        return manager.playMedia(peerID, view);
    }

    public int playScreen(final String peerID, final Object view) {
        return manager.playScreen(peerID, view);
    }

    public int playFile(final String peerID, final Object view) {
        return manager.playFile(peerID, view);
    }

    public int unPlayScreen(final String peerID) {
        return manager.unPlayScreen(peerID);
    }

    public int unPlayFile(final String peerID) {
        return manager.unPlayFile(peerID);
    }

    public int unPlayMedia(final String peerID) {
        return manager.unPlayMedia(peerID);
    }

    public int playAudio(final String peerID) {
        return manager.playAudio(peerID);
    }

    public int unPlayAudio(final String peerID) {
        return manager.unPlayAudio(peerID);
    }

    /**
     * The publish and unpublish calls take no arguments, so what they affect is decided entirely
     * by the implementation's state.
     */
    public int publishVideo() {
        return manager.publishVideo();
    }

    public int publishAudio() {
        return manager.publishAudio();
    }

    public int unPublishVideo() {
        return manager.unPublishVideo();
    }

    public int unPublishAudio() {
        return manager.unPublishAudio();
    }

    /**
     * Each property-change call comes with and without an option map; the shorter form calls the
     * implementation's own shorter overload rather than passing a null option.
     */
    public int changeUserPropertyByRole(int[] roles, String tellWhom, HashMap<String, Object> properties) {
        return manager.changeUserPropertyByRole(roles, tellWhom, properties);
    }

    public int changeUserPropertyByRole(int[] roles, String tellWhom, HashMap<String, Object> properties, HashMap<String, Object> option) {
        return manager.changeUserPropertyByRole(roles, tellWhom, properties, option);
    }

    public int batchChangeUserProperty(String[] peers, String tellWhom, HashMap<String, Object> properties) {
        return manager.batchChangeUserProperty(peers, tellWhom, properties);
    }

    public int batchChangeUserProperty(String[] peers, String tellWhom, HashMap<String, Object> properties, HashMap<String, Object> option) {
        return manager.batchChangeUserProperty(peers, tellWhom, properties, option);
    }

    /**
     * Same pattern: a single key and value, or a whole map, each with an optional option map.
     */
    public int changeUserProperty(String peerID, String tellWhom, String key, Object value) {
      return   manager.changeUserProperty(peerID, tellWhom, key, value);
    }

    public int changeUserProperty(String peerID, String tellWhom, String key, Object value, HashMap<String, Object> option) {
     return    manager.changeUserProperty(peerID, tellWhom, key, value, option);
    }

    public int changeUserProperty(String peerID, String tellWhom, HashMap<String, Object> properties) {
        return manager.changeUserProperty(peerID, tellWhom, properties);
    }

    public int changeUserProperty(String peerID, String tellWhom, HashMap<String, Object> properties, HashMap<String, Object> option) {
        return manager.changeUserProperty(peerID, tellWhom, properties, option);
    }

    /**
     * disableLocalVideo and enableLocalVideo reach separate implementation methods; the facade
     * does not express one through the other.
     */
    public int disableLocalVideo(boolean value) {
        return manager.disableLocalVideo(value);
    }

    public int disableLocalAudio(boolean value) {
        return manager.disableLocalAudio(value);
    }

    /**
     * The extension map is forwarded without a null check here.
     */
    public int sendMessage(String message, String toID, Map<String, Object> extensionaMap) {
        return manager.sendMessage(message, toID, extensionaMap);
    }

    /**
     * The pubMsg overloads differ only in the extra arguments passed on: associated IDs, an
     * attribute map, or one or two expiry values.
     */
    public int pubMsg(String msgName, String msgID, String toID, Object data, boolean save, String associatedMsgID, String associatedUserID) {
        return manager.pubMsg(msgName, msgID, toID, data, save, associatedMsgID, associatedUserID);
    }

    public int pubMsg(String msgName, String msgID, String toID, Object data, boolean save, String associatedMsgID, String associatedUserID, HashMap<String, Object> attrMap) {
        return manager.pubMsg(msgName, msgID, toID, data, save, associatedMsgID, associatedUserID, attrMap);
    }

    public int pubMsg(String msgName, String msgID, String toID, Object data, boolean save, long expiresabs) {
        return manager.pubMsg(msgName, msgID, toID, data, save, expiresabs);
    }

    public int pubMsg(String msgName, String msgID, String toID, Object data, boolean save, long expiresabs, long expires) {
        return manager.pubMsg(msgName, msgID, toID, data, save, expiresabs, expires);
    }

    public int delMsg(String msgName, String msgID, String toID, Object data) {
        return manager.delMsg(msgName, msgID, toID, data);
    }

    /**
     * The one-argument form calls the implementation's one-argument overload, not this class's
     * two-argument form.
     */
    public int evictUser(String userID) {
       return manager.evictUser(userID);
    }

    public int evictUser(String userID, int reason) {
        return manager.evictUser(userID, reason);
    }

    public int selectCameraPosition(boolean front) {
       return manager.selectCameraPosition(front);
    }

    public boolean isLocalVideoEnabled() {
       return manager.isLocalVideoEnabled();
    }

    public int enableLocalVideo(boolean enable) {
        return manager.enableLocalVideo(enable);
    }

    public boolean isLocalAudioEnabled() {
       return manager.isLocalAudioEnabled();
    }

    public int enableLocalAudio(boolean enable) {
        return manager.enableLocalAudio(enable);
    }

    /**
     * Neither volume nor type is range-checked before forwarding.
     */
    public int setRemoteAudioVolume(double volume, String peerId, int type) {
        return manager.setRemoteAudioVolume(volume, peerId, type);
    }

    public int useLoudSpeaker(boolean use) {
      return manager.useLoudSpeaker(use);
    }

    public String getVersion() {
      return   manager.getVersion();
    }

    public void pauseLocalCamera() {
        manager.pauseLocalCamera();
    }

    public void resumeLocalCamera() {
        manager.resumeLocalCamera();
    }

    /**
     * Returns nothing, unlike stopShareMedia, so a failure to start is not reported through this
     * call.
     */
    public void startShareMedia(String mediaPath, boolean isVideo, String toWho, Map<String, Object> attsMap) {
        manager.startShareMedia(mediaPath, isVideo, toWho, attsMap);
    }

    public boolean stopShareMedia() {
        return manager.stopShareMedia();
    }

    public void seekMedia(long position) {
        manager.seekMedia(position);
    }

    public void playMedia(boolean isPlay) {
        manager.playMedia(isPlay);
    }

    public void enableOtherAudio(boolean isMute) {
        manager.enableOtherAudio(isMute);
    }

    /**
     * The callback is handed to the implementation; the facade keeps no reference to it.
     */
    public void startRecordStream(String peerId, int convert, StreamRecordCallBack recordCallBack) {
        manager.startRecordStream(peerId, convert, recordCallBack);
    }

    public void stopRecordStream(String peerId, StreamRecordCallBack recordCallBack) {
        manager.stopRecordStream(peerId, recordCallBack);
    }

    /**
     * A recording is started either from explicit type, convert and layout values or from a
     * parameter map; both forms take the same two expiry values.
     */
    public int startServerRecord(int recordType, int convert, int layout, long expiresabs, long expires) {
       return manager.startServerRecord(recordType, convert, layout, expiresabs, expires);
    }

    public int startServerRecord(HashMap<String, Object> paramData, long expiresabs, long expires) {
        return manager.startServerRecord(paramData, expiresabs, expires);
    }

    public int stopServerRecord() {
        return manager.stopServerRecord();
    }

    public void enableSendMyVoice(boolean value) {
        manager.enableSendMyVoice(value);
    }

    public void changeDefaultServer(String server) {
        manager.changeDefaultServer(server);
    }

    public String getDefaultServerName() {
        return manager.getDefaultServerName();
    }

    public void switchOnlyAudioRoom(boolean audioonlyRoom) {
        manager.switchOnlyAudioRoom(audioonlyRoom);
    }

    /**
     * Returns nothing, so the count is not delivered through this call's result.
     */
    public void getRoomUserNum(int[] roles, String search) {
        manager.getRoomUserNum(roles, search);
    }

    /**
     * Also void; start, maxnum and the order map are forwarded without checks.
     */
    public void getRoomUsers(int[] roles, int start, int maxnum, String search, HashMap<String, Object> order) {
        manager.getRoomUsers(roles, start, maxnum, search, order);
    }

    public void getHistory() {
        manager.getHistory();
    }

    public String getRoomName() {
        return manager.getRoomName();
    }

    /**
     * Destroys the implementation first, then clears the shared reference so the next getInstance
     * builds a fresh facade; a caller still holding this facade keeps its old manager reference.
     */
    public void destroy() {
        manager.destroy();

        Instance = null;
    }

    //对音频文件播放功能。
    public int startPlayAudioFile(String url, boolean loop,final Progress progress){
         // The audio can be given as a URL string, an asset file descriptor or a resource id; loop
         // and progress are forwarded unchanged in each case.
         return manager.startPlayAudioFile(url,loop,progress);
    }

    public int startPlayAudioFile(AssetFileDescriptor assetFileDescriptor,boolean loop,final Progress progress){
        return  manager.startPlayAudioFile(assetFileDescriptor,loop,progress);
    }
    public int startPlayAudioFile(int resId,boolean loop,final Progress progress){
        return  manager.startPlayAudioFile(resId,loop,progress);
    }

    /**
     * These controls identify the clip by an int audioId and return the implementation's result
     * code.
     */
    public int stopPlayAudioFile(int audioId){
        return manager.stopPlayAudioFile(audioId);
    }

    public int pauseAudioFile(int audioId){
        return manager.pauseAudioFile(audioId);
    }

    public int resumeAudioFile(int audioId){
        return manager.resumeAudioFile(audioId);
    }
    public int setAudioFileVolume(int audioId,float volume){
        return manager.setAudioFileVolume(audioId,volume);
    }

    /**
     * Returns the implementation's array; switchCameraByName takes a device name.
     */
    public String[] getDeviceNames(){
        return manager.getDeviceNames();
    }

    public void switchCameraByName(final String name){
        manager.switchCameraByName(name);
    }

    /**
     * 对应于屏幕分享功能。
     * @param mediaProjectionPermissionResultData
     */
    @RequiresApi(api = 21)
    public void startShareScreen(final Intent mediaProjectionPermissionResultData){
        // Marked as needing API level 21; the permission result Intent is passed through
        // unchanged.
        manager.startShareScreen(mediaProjectionPermissionResultData);
    }

    @RequiresApi(api = 21)
    public void stopShareScreen() {
        manager.stopShareScreen();
    }
    /**
     * The save path is forwarded without checks; stop and pause return the implementation's codes.
     */
    public int startAudioRecording(String savePath){
        return  manager.startAudioRecording(savePath);
    }
    public int stopAudioRecording(){
        return  manager.stopAudioRecording();
    }
    public int pauseAudioRecording(boolean isPause){
        return  manager.pauseAudioRecording(isPause);
    }
    //分辩流/双流
    public int enableDualStream(boolean enable) {
        // The dual-stream calls all forward unchanged: the enable switch, the small-stream
        // profile, and the remote stream-type choices.
        return manager.enableDualStream(enable);
    }

    public int setSmallStreamParameter( VideoProfile profile) {
        return manager.setSmallStreamParameter(profile);
    }

    public int setRemoteDefaultVideoStreamType(TK_VIDEO_STREAM_TYPE streamType){
        return manager.setRemoteDefaultVideoStreamType(streamType);
    }

  /**
   * Unlike the default form, this one also names the peerID and deviceID the stream type applies
   * to.
   */
  public int setRemoteVideoStreamType(TK_VIDEO_STREAM_TYPE streamType,String peerID,String deviceID){
    return manager.setRemoteVideoStreamType(streamType,peerID,deviceID);
    }

    /**
     * 日志上传接口
     * @param level log level
     * @param log log message
     */
    public void uploadLogWithLevel(int level,String log){
        // Level and message go to the implementation without filtering.
        manager.uploadLogWithLevel(level,log);
    }
}
