package com.qiyukf.unicorn.api;

import android.content.Context;

/** Stand-in for the Qiyu SDK's Unicorn (not the real library): notes that the service chat was opened. */
public final class Unicorn {
    private Unicorn() {
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        System.out.println("Unicorn.openServiceActivity(" + title + ")");
        System.out.flush();
    }
}
