// Stand-in for the YSDK recharge result (com.tencent.ysdk.module.pay.PayRet).
package com.tencent.ysdk.module.pay;

public class PayRet {
    /** 0: the request went through (see payState); anything else: an error (see flag). */
    public int ret;
    /** With ret 0: -1 unknown, 0 paid, 1 cancelled, 2 failed. */
    public int payState;
    /** With ret != 0: the error kind, e.g. 4001 cancelled by the user. */
    public int flag;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + "}";
    }
}
