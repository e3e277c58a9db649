/*
 * Holds a native account object, created from the id, token and callback and destroyed on
 * finalization.
 */
package io.daltalix.hubby;

public class Account
{
    public Account(String id, String token, NewTokenCallback callback)
    {
        mNativePtr = nativeCreate(id, token, callback);
    }

    @Override
    protected void finalize() throws Throwable
    {
        nativeDestroy(mNativePtr);
        super.finalize();
    }

    private static native long nativeCreate(String id, String token, NewTokenCallback callback);
    private static native void nativeDestroy(long nativePtr);

    /**
     * Read by Hubby to pass this account to native calls.
     */
    final long mNativePtr;
}
