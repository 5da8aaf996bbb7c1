// Stand-in for the voice service's auth-buffer generator (com.gme.av.sig.AuthBuffer).
// The buffer carries app id, room id and open id, signed with the key (HMAC-SHA256);
// the ITMGPTT stand-in accepts it only for the app id and open id given to ITMGContext.Init.
package com.gme.av.sig;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthBuffer {
    private static final AuthBuffer INSTANCE = new AuthBuffer();

    public static AuthBuffer getInstance() {
        return INSTANCE;
    }

    /** "appId\nroomId\nopenId\nsignature" as UTF-8; null when it cannot be signed. */
    public byte[] genAuthBuffer(int sdkAppId, String roomId, String openId, String key) {
        String body = sdkAppId + "\n" + roomId + "\n" + openId;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] k = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA256"));
            StringBuilder sig = new StringBuilder();
            for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
                sig.append(String.format("%02x", b));
            }
            return (body + "\n" + sig).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
