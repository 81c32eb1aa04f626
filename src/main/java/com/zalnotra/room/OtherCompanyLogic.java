/*
 * Decides whether class begins automatically, and lets a teacher publish ClassBegin before class
 * has started. getfinalClassBeginMode forces manual mode for one companyid and otherwise asks
 * RoomControler. beforeClassMode combines that answer with RoomSession.isClassBegin and the user's
 * role.
 */
package com.zalnotra.room;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.entity.Constant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherCompanyLogic {
    
    private static OtherCompanyLogic mInstance = null;
    
    public static OtherCompanyLogic getInstance() {
        
        // The lock is the interned "" literal, so the first caller creates the instance.
        synchronized ("") {
            if (mInstance == null) {
                mInstance = new OtherCompanyLogic();
            }
            return mInstance;
        }
    }

    public boolean getfinalClassBeginMode() {

        // Stays true if reading companyid throws JSONException.
        boolean isauto = true;
        try {
            // A missing companyid key throws JSONException, leaving the default true.
            if(TKRoomManager.getInstance().getRoomProperties().getString("companyid").equals("10035")){
                isauto = false;
            }else{
                isauto = RoomControler.isAutoClassBegin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isauto;
    }

    //兼容特殊公司的常态课堂模式
    public void beforeClassMode( ){

        // Only a teacher starts class, and only before it has begun.
        if (!RoomSession.isClassBegin && TKRoomManager.getInstance().getMySelf().role == Constant.USERROLE_TEACHER) {
            if (OtherCompanyLogic.getInstance().getfinalClassBeginMode()) {
                try {
                    // The room's endtime plus 300, e.g. endtime 1000 gives 1300.
                    long endtime = 300L + TKRoomManager.getInstance().getRoomProperties().getLong("endtime");
                    if (RoomControler.isNotLeaveAfterClass()) {
                        //删除AllAll消息
                        TKRoomManager.getInstance().delMsg("__AllAll", "__AllAll", "__none", new HashMap<String, Object>());
                    }
                    // The message data is a JSON object with recordchat set to true.
                    TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", new JSONObject().put("recordchat", true).toString(), true, endtime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
