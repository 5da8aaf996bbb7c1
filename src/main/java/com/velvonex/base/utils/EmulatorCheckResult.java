/*
 * Holds one emulator-check outcome: result is one of the three RESULT_ codes, and value is its
 * accompanying text.
 */
package com.velvonex.base.utils;

public class EmulatorCheckResult {

    public final static int RESULT_MAYBE_EMULATOR = 0;

    public final static int RESULT_EMULATOR = 1;

    public final static int RESULT_UNKNOWN = 2;

    public int result;

    public String value;

    public EmulatorCheckResult(int result, String value) {
        this.result = result;
        this.value = value;
    }
}
