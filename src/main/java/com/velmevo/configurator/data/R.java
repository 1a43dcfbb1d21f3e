package com.velmevo.configurator.data;

public final class R {

    private R() {}
}
