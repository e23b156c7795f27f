/*
 * Holds one permission name, built by joining a fixed prefix to the app's package name, for code
 * to reference.
 */
package com.melnevik.tsvalarmnew;

/**
 * 权限声明类。该类中包含了使用sdk相关功能时所需的全部权限声明，
 * 您可以直接使用该permission类，也可以根据您自己的需要进行修改。
 *
 */
public final class Manifest {
    /**
     * Constants here are reached as Manifest.permission.<name>.
     */
    public static final class permission {

        /**
         * 接收个推消息广播权限
         */
        public static final String tsvalarmnew = "getui.permission.GetuiService."
                                                    + "com.melnevik.tsvalarmnew";
        
    }
}
