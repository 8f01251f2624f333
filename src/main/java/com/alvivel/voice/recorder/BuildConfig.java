package com.alvivel.voice.recorder;

public final class BuildConfig {
	  public static final boolean DEBUG = false;
	}
