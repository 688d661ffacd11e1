package com.mirezo.unity.sdkinterface;

/** The stages of the game's progress that the game reports; no adapter here reads one. */
public enum GameProcessStages {
}
