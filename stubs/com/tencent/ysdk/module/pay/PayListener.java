// Stand-in for the YSDK recharge callback (com.tencent.ysdk.module.pay.PayListener).
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet payRet);
}
