// Replacement for androidx.core.content.ContextCompat (AndroidX core library, not on this build's
// class path): only the member the code calls, checking the permission through the Context.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
