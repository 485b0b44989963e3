/*
 * Holds one purchase record in eight mutable properties; as a data class, its equals, hashCode and
 * copy cover all eight.
 */
package com.video.xiapilib

import java.io.Serializable
import java.util.Date

/**
 * Implementing Serializable lets Java object serialization write and read instances.
 */
public data class PurchaseData(public var orderId: String,
                               public var packageName: String,
                               public var productId: String,
                               public var purchaseTime: Date,
                               public var purchaseState: Int,
                               public var developerPayload: String,
                               public var purchaseToken: String,
                               public var autoRenewing: Boolean) : Serializable
