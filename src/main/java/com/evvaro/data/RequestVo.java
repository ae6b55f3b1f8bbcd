/*
 * Bundles a request's URL, its string parameters, a parser for the reply and an Android Context.
 * The fields are public, so they can be filled by the constructor or set directly.
 */
package com.evvaro.data;

import android.content.Context;

import com.evvaro.parser.BaseParser;

import java.util.Map;

/**
 * @describe 请求对象
 */
public class RequestVo {
    /**
     * 请求URL
     */
    public String requestUrl;
    /**
     * 请求数据
     */
    public Map<String, String> requestDataMap;
    /**
     * 解析器
     */
    public BaseParser<?> jsonParser;
    /**
     * 环境
     */
    public Context context;


    /**
     * Leaves all four fields null, so the caller must assign them before use.
     */
    public RequestVo() {
        super();
    }

    public RequestVo(String requestUrl, Context context,
                     Map<String, String> requestDataMap, BaseParser<?> jsonParser) {
        super();
        this.requestUrl = requestUrl;
        this.context = context;
        this.requestDataMap = requestDataMap;
        this.jsonParser = jsonParser;
    }
}
