/*
 * Names four states a screen can be in while loading data.
 */
package com.obvatro.http;

public enum Status {
    LOADING,//加载状态
    ERROR,//错误状态
    SUCCESS,//数据状态
    FINISH//完成状态
}
