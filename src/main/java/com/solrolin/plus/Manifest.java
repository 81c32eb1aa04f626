package com.solrolin.plus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the name string of the app's custom permission.
     */
    public static final class permission {
        /**
         * 自定义权限
         */
        public static final String mybrpermission = "com.solrolin.plus.mybrpermission";
    }
}
