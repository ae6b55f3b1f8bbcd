package com.umeng.socialize.bean;

/** Stand-in for UMeng social's share record, handed to share listeners; the app reads nothing of it. */
public class SocializeEntity {
}
