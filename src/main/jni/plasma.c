/*
 * libplasma: native memory for the renderer's pixel buffer. The texture's pixels and the pixels
 * read back for a save live outside the Java heap, in one direct ByteBuffer.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jobject JNICALL
Java_util_opengl_TinyPlanetRenderer_allocNativeBuffer(JNIEnv *env, jclass clazz, jint size)
{
    void *memory = calloc(1, (size_t) size);
    if (memory == NULL) {
        return NULL;
    }
    return (*env)->NewDirectByteBuffer(env, memory, (jlong) size);
}

JNIEXPORT void JNICALL
Java_util_opengl_TinyPlanetRenderer_freeNativeBuffer(JNIEnv *env, jclass clazz, jobject buffer)
{
    if (buffer != NULL) {
        free((*env)->GetDirectBufferAddress(env, buffer));
    }
}
