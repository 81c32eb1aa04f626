/*
 * Shared constants: integer user-role codes, compared against a member's role field elsewhere,
 * plus fixed string keys.
 */
package com.zalnotra.entity;

public class Constant {
	

    /**
     * Role codes are 0, 2 and 4; beforeClassMode checks the local user's role against the teacher
     * code.
     */
    public static final int USERROLE_TEACHER = 0;
    public static final int USERROLE_STUDENT = 2;
    public static final int USERROLE_LASSPATROL = 4;
    public static final  String CARSH_FILE_NAME="carsh-file-name";//崩溃错误文件命名 错误日志
    public static final String LOGIN_NAME="login_name";
    public static final String LOGIN_CODE="login_code";
    public static final String LOGIN_PHONE="login_phone";
    public static final String LOGIN_AGE="login_age";
    public static final String LOGIN_EXIST="login_exist";

}
