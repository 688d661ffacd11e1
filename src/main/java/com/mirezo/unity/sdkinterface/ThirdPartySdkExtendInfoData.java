package com.mirezo.unity.sdkinterface;

/** The extended player info that the game reports; no adapter here reads it. */
public class ThirdPartySdkExtendInfoData {
}
