// Replacement for androidx.core.app.ActivityCompat (AndroidX core library, not on this build's
// class path): the code calls only the permission check it inherits from ContextCompat.
package androidx.core.app;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
}
