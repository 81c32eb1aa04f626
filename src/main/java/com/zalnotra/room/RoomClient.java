/*
 * Routes room activity between the app's screens and the TKRoomManager engine. joinRoom
 * initialises the engine once, registers this object and starts the join. Each engine callback
 * then updates RoomSession.isClassBegin where needed, reports to the JoinmeetingCallBack and
 * MeetingNotify from regiestInterface, and forwards the same event to the screen set through
 * setRoomObserver. onRoomJoined also opens the classroom, which sets itself as that observer.
 * Version checks and package downloads share one AsyncHttpClient.
 */
package com.zalnotra.room;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.classroomsdk.utils.VersionUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerObserver;
import com.zalnotra.interfaces.CheckForUpdateCallBack;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.ui.OneToManyActivity;
import com.zalnotra.ui.OneToOne;

import java.io.File;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * Entry to the room SDK: joins rooms through TKRoomManager, is the engine's only observer, turns
 * its events into JoinmeetingCallBack and MeetingNotify calls, and hands every event on to the
 * classroom screen that is open. Also checks for and downloads app updates.
 */
public class RoomClient implements TKRoomManagerObserver {

    /**
     * Host of the room server, the version check and the download.
     */
    public static String webServer = System.getProperty("room.host", "127.0.0.1");

    /**
     * Reasons the engine gives when a user is evicted.
     */
    public static final int Kickout_ChairmanKickout = 0;
    public static final int Kickout_Repeat = 1;

    /**
     * The authority passed to FileProvider.getUriForFile. It has to match a provider declared for
     * the app, or the install step cannot build a URI for the download.
     */
    private static final String FILE_PROVIDER = "com.solrolin.plus.fileprovider";

    private static RoomClient mInstance;

    private MeetingNotify notify;
    private JoinmeetingCallBack callBack;
    private Activity activity;
    private TKRoomManagerObserver roomObserver;
    /**
     * Guards TKRoomManager.init, so that a later joinRoom on this singleton skips re-initialising
     * the engine.
     */
    private boolean inited = false;
    private AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Lazily creates the single instance. It is synchronized so that two threads asking at once
     * cannot create two instances.
     */
    public static synchronized RoomClient getInstance() {
        if (mInstance == null) {
            mInstance = new RoomClient();
        }
        return mInstance;
    }

    /**
     * Replaces both earlier targets. Every use checks for null, so either one may be null.
     */
    public void regiestInterface(MeetingNotify notify, JoinmeetingCallBack callBack) {
        this.notify = notify;
        this.callBack = callBack;
    }

    /**
     * The open classroom sets itself here to hear the engine's events, and null when it closes.
     */
    public void setRoomObserver(TKRoomManagerObserver observer) {
        this.roomObserver = observer;
    }

    /**
     * map holds host, port, nickname and the room parameters (serial, password, userrole, userid,
     * clientType). The result arrives in the JoinmeetingCallBack.
     */
    public void joinRoom(Activity activity, Map<String, Object> map) {
        // Kept so that onRoomJoined can start the classroom from this activity.
        this.activity = activity;
        if (!inited) {
            TKRoomManager.init(activity.getApplicationContext(), "solrolin", null);
            inited = true;
        }
        TKRoomManager.getInstance().registerRoomObserver(this);
        // Reset before joining so that a class flag left over from an earlier room does not carry
        // into this one.
        RoomSession.isClassBegin = false;
        String host = (String) map.get("host");
        // The port entry must be an Integer. A missing entry or another type fails the unboxing
        // cast here.
        int port = (Integer) map.get("port");
        String nickname = (String) map.get("nickname");
        // The outcome comes back asynchronously through onRoomJoined or onError.
        TKRoomManager.getInstance().joinRoom(host, port, nickname, map, null);
    }

    /**
     * Asks the server's version check for this app's version name and calls back with its result.
     */
    public void checkForUpdate(Activity activity, String host, final CheckForUpdateCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("version", VersionUtil.getAppVersionName(activity));
        // Uses the host argument, not webServer. Only a successful JSON response reaches callBack,
        // and a missing result field reads as 0, so a failed request never calls back.
        client.get("http://" + host + "/room/version", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callBack.callBack(response.optInt("result"));
            }
        });
    }

    /**
     * Downloads the app's package into files/download/app.apk and opens the install screen for it.
     */
    public void downLoadApp(final Activity activity) {
        // The path is relative to the app's private files directory, and each download targets the
        // same file name.
        File file = new File(activity.getFilesDir(), "download/app.apk");
        client.get("http://" + webServer + "/room/download", new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The content URI together with FLAG_GRANT_READ_URI_PERMISSION lets the package
                // installer read a file that sits in private app storage.
                Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed download is only logged, and the caller is not told.
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onRoomJoined() {
        if (callBack != null) {
            callBack.callBack(0);
        }
        // A roomtype of 1 opens OneToOne. Any other value, including a missing one read as 0,
        // opens OneToManyActivity.
        int roomType = TKRoomManager.getInstance().getRoomProperties().optInt("roomtype");
        activity.startActivity(new Intent(activity, roomType == 1 ? OneToOne.class : OneToManyActivity.class));
        if (roomObserver != null) {
            // This runs before the new classroom's onCreate has set itself as roomObserver, so it
            // reaches only an observer that was set earlier.
            roomObserver.onRoomJoined();
        }
    }

    @Override
    public void onRoomLeaved() {
        if (roomObserver != null) {
            roomObserver.onRoomLeaved();
        }
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        // Join failures and later errors both arrive here, so the JoinmeetingCallBack can receive
        // an error code after an earlier 0.
        if (callBack != null) {
            callBack.callBack(errorCode);
        }
        if (roomObserver != null) {
            roomObserver.onError(errorCode, errMsg);
        }
    }

    @Override
    public void onUserJoined(RoomUser user) {
        if (roomObserver != null) {
            roomObserver.onUserJoined(user);
        }
    }

    @Override
    public void onUserLeft(RoomUser user) {
        if (roomObserver != null) {
            roomObserver.onUserLeft(user);
        }
    }

    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> changed, String fromId) {
        if (roomObserver != null) {
            roomObserver.onUserPropertyChanged(user, changed, fromId);
        }
    }

    @Override
    public void onRemotePubMsg(String id, String name, Object data, String fromId) {
        // The shared flag is set before the classroom sees the same message, so its handler
        // already reads isClassBegin as true.
        if ("ClassBegin".equals(name)) {
            RoomSession.isClassBegin = true;
            if (notify != null) {
                notify.onClassBegin();
            }
        }
        if (roomObserver != null) {
            roomObserver.onRemotePubMsg(id, name, data, fromId);
        }
    }

    @Override
    public void onRemoteDelMsg(String id, String name, Object data, String fromId) {
        // Deleting the ClassBegin message is how the end of class arrives, which clears the flag
        // before forwarding.
        if ("ClassBegin".equals(name)) {
            RoomSession.isClassBegin = false;
            if (notify != null) {
                notify.onClassDismiss();
            }
        }
        if (roomObserver != null) {
            roomObserver.onRemoteDelMsg(id, name, data, fromId);
        }
    }

    @Override
    public void onKickedout(int reason) {
        // The join screen hears the kick-out first, and then the classroom hears it.
        if (notify != null) {
            notify.onKickOut(reason);
        }
        if (roomObserver != null) {
            roomObserver.onKickedout(reason);
        }
    }
}
