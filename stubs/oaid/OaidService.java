// Stand-in for the device's OAID (open anonymous device id) service.
// Answers asynchronously, on the main looper, an id derived from the device's
// Settings.Secure.ANDROID_ID (name-based UUID of it); answers an error when the device has none.
package oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OaidService {

    public interface Callback {
        void onOaid(String oaid);

        void onError(Exception e);
    }

    public static void requestOaid(Context context, final Callback cb) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(androidId)) {
                    cb.onError(new IllegalStateException("OAID unavailable: the device has no ANDROID_ID"));
                    return;
                }
                cb.onOaid(UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString());
            }
        });
    }
}
