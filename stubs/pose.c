/* Stand-in for the pose model's native library ("pose", and "MNN" which it needs; maven/build-res.sh
 * builds both from this file). It runs no model: detectBitmap returns the 15 keypoints of a person
 * standing in the middle of the frame, computed from nothing but fixed body proportions (a figure
 * 7.5 heads tall filling 75% of the frame height) and the bitmap's aspect ratio. Layout: 15 x
 * [x, y, score], x and y normalised 0..1 (y down), in the order Head (forehead), Neck, LeftShoulder,
 * RightShoulder, LeftElbow, RightElbow, LeftWrist, RightWrist, LeftHip, RightHip, LeftKnee,
 * RightKnee, LeftAnkle, RightAnkle, Nose. The person faces the camera, so their left side is on the
 * image's right. */
#include <jni.h>

#define KEYPOINTS 15

/* Offsets in head heights: x from the body's centre line (+ = image right), y from the top of the head. */
static const float proportions[KEYPOINTS][2] = {
    {0.00f, 0.35f}, /* Head (forehead) */
    {0.00f, 1.20f}, /* Neck */
    {0.95f, 1.50f}, /* LeftShoulder */
    {-0.95f, 1.50f}, /* RightShoulder */
    {1.15f, 2.80f}, /* LeftElbow */
    {-1.15f, 2.80f}, /* RightElbow */
    {1.20f, 3.90f}, /* LeftWrist */
    {-1.20f, 3.90f}, /* RightWrist */
    {0.55f, 3.90f}, /* LeftHip */
    {-0.55f, 3.90f}, /* RightHip */
    {0.50f, 5.60f}, /* LeftKnee */
    {-0.50f, 5.60f}, /* RightKnee */
    {0.50f, 7.20f}, /* LeftAnkle */
    {-0.50f, 7.20f}, /* RightAnkle */
    {0.00f, 0.60f}, /* Nose */
};

JNIEXPORT jint JNICALL Java_ai_talvelor_sdk_Pose_init(JNIEnv *env, jobject self, jstring modelPath, jobject assetManager) {
    return 0;
}

static jint bitmapSize(JNIEnv *env, jobject bitmap, const char *getter) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID method = (*env)->GetMethodID(env, cls, getter, "()I");
    if (method == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->CallIntMethod(env, bitmap, method);
}

JNIEXPORT jfloatArray JNICALL Java_ai_talvelor_sdk_Pose_detectBitmap(JNIEnv *env, jobject self, jobject bitmap,
                                                                     jfloat x, jfloat y, jfloat width, jfloat height) {
    float aspect = 1.0f; /* bitmap height / width, so a head height maps to the same pixels across */
    if (bitmap != NULL) {
        jint w = bitmapSize(env, bitmap, "getWidth");
        jint h = bitmapSize(env, bitmap, "getHeight");
        if (w > 0 && h > 0) aspect = (float) h / (float) w;
    }
    const float top = 0.125f, head = 0.75f / 7.5f;
    jfloat result[KEYPOINTS * 3];
    for (int i = 0; i < KEYPOINTS; i++) {
        result[i * 3] = 0.5f + proportions[i][0] * head * aspect;
        result[i * 3 + 1] = top + proportions[i][1] * head;
        result[i * 3 + 2] = 0.9f;
    }
    jfloatArray array = (*env)->NewFloatArray(env, KEYPOINTS * 3);
    if (array != NULL) (*env)->SetFloatArrayRegion(env, array, 0, KEYPOINTS * 3, result);
    return array;
}
