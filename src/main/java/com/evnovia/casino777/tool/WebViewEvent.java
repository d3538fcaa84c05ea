package com.evnovia.casino777.tool;

/**
 * EventBus 事件：让游戏页执行 javascript 指定的函数
 */
public class WebViewEvent {
    public String javascript;
    public String info;
    public String header;

    public WebViewEvent(String javascript, String info, String header) {
        this.javascript = javascript;
        this.info = info;
        this.header = header;
    }
}
