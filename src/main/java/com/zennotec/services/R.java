package com.zennotec.services;

public final class R {
    public final static class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public final static class string {
        public static final int app_name = 2131296348;
    }
}
