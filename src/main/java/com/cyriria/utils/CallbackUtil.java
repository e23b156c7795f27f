/*
 * Process-wide relay that forwards press and long-press events, each identified by an int, to the
 * one OnMethodCallback registered last.
 */
package com.cyriria.utils;

public class CallbackUtil {

    static CallbackUtil mBridge;
    private OnMethodCallback mCallback;

    /** 私有构造 **/
    private CallbackUtil(){
    }
    /** 获得实例 **/
    public static CallbackUtil getInstance(){
        // The instance is created lazily on the first call and shared after that.
        if(mBridge ==null){
            mBridge = new CallbackUtil();
        }
        return mBridge;
    }

    /** 执行调用方的方法 **/
    public void invokeMethod(int num){
        // Events that arrive with no callback registered are dropped.
        if(mCallback!=null){
            mCallback.doPressMethod(num);
        }
    }

    /** 执行调用方的方法 **/
    public void invokeLongPressMethod(int num)
    {
        if(mCallback!=null){
            mCallback.doLongPressMethod(num);
        }
    }

    /** 设置回调方法 **/
    public void setOnMethodCallback(OnMethodCallback callback){
        // Replaces any earlier callback; passing null stops forwarding.
        this.mCallback =callback;
    }

    //回调在上层写
    public interface OnMethodCallback {
        void doPressMethod(int num);
        void doLongPressMethod(int num);
    }
}
