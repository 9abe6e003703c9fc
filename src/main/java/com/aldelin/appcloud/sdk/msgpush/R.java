package com.aldelin.appcloud.sdk.msgpush;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_launcher=0x7f0804c4;
    private drawable() {}
  }
}
