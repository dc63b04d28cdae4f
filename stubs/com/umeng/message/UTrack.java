// stubs/: plain stand-in for UMeng's push SDK: the answer to an alias change.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
