package io.daltalix.hubby;

public final class R {
}
