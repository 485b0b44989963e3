/*
 * Pairs a data string with its signature string as a serializable, mutable value.
 */
package com.video.xiapilib

import java.io.Serializable

public data class Receipt(public var data: String,
                          public var signature: String) : Serializable
