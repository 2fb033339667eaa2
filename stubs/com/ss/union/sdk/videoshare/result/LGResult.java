// Stand-in for the game SDK's result base: an error number and its message.
package com.ss.union.sdk.videoshare.result;

public abstract class LGResult {
    private int errNo;
    private String errMsg;

    /**
     * Also sets the message that belongs to the number.
     */
    public void setErrno(int errNo) {
        this.errNo = errNo;
        this.errMsg = messageOf(errNo);
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getErrNo() {
        return errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    abstract String messageOf(int errNo);
}
