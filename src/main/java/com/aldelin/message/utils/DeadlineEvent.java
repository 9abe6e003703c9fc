package com.aldelin.message.utils;

/**
 * 呼叫或来电九十秒无人接听时由 VoipManager 通过 EventBus 发出。
 */
public class DeadlineEvent {
}
