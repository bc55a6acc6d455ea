package com.torlaren.network;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0b0020;
    }
    public static final class layout {
        public static final int main=0x7f090022;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f060062;
    }

}
