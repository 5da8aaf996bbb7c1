// Stand-in for the YSDK anti-addiction notice (com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet).
// The callers only pass it through as a type; this stand-in never issues a limit.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
}
