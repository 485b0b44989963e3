/*
 * Declares an empty public class with no members or behavior.
 */
package com.video.iaplib

public class IapUtils
