// Stand-in for the native side of io.daltalix.hubby.Account in the hub's native library (libhubby):
// a Robolectric shadow, registered in robolectric.properties. Not the real library.
package standin.hubby;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import io.daltalix.hubby.Account;
import io.daltalix.hubby.NewTokenCallback;

/**
 * nativeCreate keeps the account's id, token and token callback under a new handle (the "native
 * pointer" the Account holds); nativeDestroy frees it. ShadowHubby looks accounts up by handle.
 */
@Implements(Account.class)
public class ShadowAccount {

    /** What the native library keeps of an account. */
    public static class Handle {
        public final String id;
        public final String token;
        public final NewTokenCallback callback;

        Handle(String id, String token, NewTokenCallback callback) {
            this.id = id;
            this.token = token;
            this.callback = callback;
        }
    }

    private static final Map<Long, Handle> handles = new HashMap<>();
    private static long nextHandle = 1;

    @Resetter
    public static synchronized void reset() {
        handles.clear();
        nextHandle = 1;
    }

    public static synchronized Handle get(long nativePtr) {
        return handles.get(nativePtr);
    }

    @Implementation
    protected static synchronized long nativeCreate(String id, String token, NewTokenCallback callback) {
        long handle = nextHandle++;
        handles.put(handle, new Handle(id, token, callback));
        return handle;
    }

    @Implementation
    protected static synchronized void nativeDestroy(long nativePtr) {
        handles.remove(nativePtr);
    }
}
