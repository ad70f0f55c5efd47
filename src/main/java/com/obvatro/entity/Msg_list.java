package com.obvatro.entity;

/**
 * 接收Msg_list信息
 */
public class Msg_list {
}
