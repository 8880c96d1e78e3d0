#include <jni.h>
#include <vector>
#include <opencv2/imgproc.hpp>

/* PointJniUtil.find_contours(Bitmap): the contours of the bitmap's drawn (non-transparent) pixels, with OpenCV's
 * hierarchy rows [next, previous, first child, parent] and each contour's area, as a ContoursResult. */
extern "C" JNIEXPORT jobject JNICALL Java_com_tuya_smart_panel_reactnative_view_pointMap_PointJniUtil_find_1contours(
        JNIEnv *env, jclass, jobject bitmap) {
    jclass bitmapClass = env->GetObjectClass(bitmap);
    jint width = env->CallIntMethod(bitmap, env->GetMethodID(bitmapClass, "getWidth", "()I"));
    jint height = env->CallIntMethod(bitmap, env->GetMethodID(bitmapClass, "getHeight", "()I"));
    jintArray pixels = env->NewIntArray(width * height);
    env->CallVoidMethod(bitmap, env->GetMethodID(bitmapClass, "getPixels", "([IIIIIII)V"),
                        pixels, 0, width, 0, 0, width, height);
    cv::Mat mask(height, width, CV_8UC1);
    jint *argb = env->GetIntArrayElements(pixels, nullptr);
    for (int i = 0; i < width * height; i++) {
        mask.data[i] = ((unsigned int) argb[i] >> 24) ? 255 : 0;
    }
    env->ReleaseIntArrayElements(pixels, argb, JNI_ABORT);
    env->DeleteLocalRef(pixels);

    std::vector<std::vector<cv::Point>> contours;
    std::vector<cv::Vec4i> hierarchy;
    cv::findContours(mask, contours, hierarchy, cv::RETR_TREE, cv::CHAIN_APPROX_SIMPLE);

    jclass listClass = env->FindClass("java/util/ArrayList");
    jmethodID listInit = env->GetMethodID(listClass, "<init>", "()V");
    jmethodID listAdd = env->GetMethodID(listClass, "add", "(Ljava/lang/Object;)Z");
    jclass integerClass = env->FindClass("java/lang/Integer");
    jmethodID valueOf = env->GetStaticMethodID(integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    jclass pathInfoClass = env->FindClass("com/tuya/smart/panel/reactnative/view/pointMap/PathInfo");
    jmethodID pathInfoInit = env->GetMethodID(pathInfoClass, "<init>", "(FF)V");

    jobject contoursList = env->NewObject(listClass, listInit);
    jobject hierarchyList = env->NewObject(listClass, listInit);
    jfloatArray areas = env->NewFloatArray((jsize) contours.size());
    for (size_t c = 0; c < contours.size(); c++) {
        jobject contour = env->NewObject(listClass, listInit);
        for (const cv::Point &p : contours[c]) {
            jobject info = env->NewObject(pathInfoClass, pathInfoInit, (jfloat) p.x, (jfloat) p.y);
            env->CallBooleanMethod(contour, listAdd, info);
            env->DeleteLocalRef(info);
        }
        env->CallBooleanMethod(contoursList, listAdd, contour);
        env->DeleteLocalRef(contour);
        jobject row = env->NewObject(listClass, listInit);
        for (int k = 0; k < 4; k++) {
            jobject value = env->CallStaticObjectMethod(integerClass, valueOf, hierarchy[c][k]);
            env->CallBooleanMethod(row, listAdd, value);
            env->DeleteLocalRef(value);
        }
        env->CallBooleanMethod(hierarchyList, listAdd, row);
        env->DeleteLocalRef(row);
        jfloat area = (jfloat) cv::contourArea(contours[c]);
        env->SetFloatArrayRegion(areas, (jsize) c, 1, &area);
    }
    jclass resultClass = env->FindClass("com/tuya/smart/panel/reactnative/view/pointMap/ContoursResult");
    jmethodID resultInit = env->GetMethodID(resultClass, "<init>", "(Ljava/util/ArrayList;Ljava/util/ArrayList;[F)V");
    return env->NewObject(resultClass, resultInit, contoursList, hierarchyList, areas);
}
