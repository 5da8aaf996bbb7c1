/*
 * A single callback invoked when the user accepts the agreement.
 */
package com.velvonex.core.agreement;

/**
 * 用户同意协议后回调，游戏可继续
 */
public interface AgreementListener {
    void agree();
}
