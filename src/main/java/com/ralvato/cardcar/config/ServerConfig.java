package com.ralvato.cardcar.config;

/**
 * 服务端下发的运行配置
 */
public class ServerConfig {

    /**
     * 审核模式: 本渠道审核中且服务端版本等于本机版本时为true(SplashActivity设置)
     */
    public static boolean reviewMode = false;
}
