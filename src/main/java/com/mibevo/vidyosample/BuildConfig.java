package com.mibevo.vidyosample;

public final class BuildConfig
{
    public static final boolean DEBUG = false;
}
