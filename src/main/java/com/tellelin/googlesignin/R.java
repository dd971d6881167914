package com.tellelin.googlesignin;

public final class R {
    private R() {}
}
