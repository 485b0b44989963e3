package com.video.xiapilib

import j.a.g_2
import q.b0
import net.http.annotations.c_2
import net.http.annotations.e
import net.http.annotations.m_2

public interface XiService {
    @m_2("in-app-liquidate")
    @e
    public fun postLiquidate(@c_2("data") data : String?): g_2<b0<Any>>
}
