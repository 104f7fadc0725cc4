package com.brasavel.capsule.bean;

/**
 * A notification detail of the message screen; only its type is named there.
 */
public class NotifyDetail {
}
