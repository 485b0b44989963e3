/*
 * A single Pose shared by all callers, created on first access.
 */
package body.model

import ai.talvelor.sdk.Pose

object PoseHolder {
    val pose = Pose()
}
