/*
 * libsmemory.so: a stand-in for the Windows native library of monitor1.ShareMemFuns (JNI), not
 * the real one. SaveAndQuit, ShutdownOS, SuspendOS and Beep only print what they would do;
 * getDomainName answers this host's domain name, or its host name when it has none.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static void say(const char *what, const char *would)
{
	printf("smemory stand-in: %s - would %s\n", what, would);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_monitor1_ShareMemFuns_SaveAndQuit(JNIEnv *env, jclass cls, jint secs)
{
	char would[64];
	(void)env; (void)cls;
	snprintf(would, sizeof would, "save the work and quit in %d s", (int)secs);
	say("SaveAndQuit", would);
}

JNIEXPORT void JNICALL Java_monitor1_ShareMemFuns_ShutdownOS__Ljava_lang_String_2I(JNIEnv *env, jclass cls,
	jstring jhost, jint secs)
{
	char would[512];
	const char *host = jhost ? (*env)->GetStringUTFChars(env, jhost, NULL) : NULL;
	(void)cls;
	snprintf(would, sizeof would, "shut down %s in %d s", host ? host : "(null)", (int)secs);
	if (host) (*env)->ReleaseStringUTFChars(env, jhost, host);
	say("ShutdownOS", would);
}

JNIEXPORT void JNICALL Java_monitor1_ShareMemFuns_ShutdownOS__(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	say("ShutdownOS", "shut this computer down");
}

JNIEXPORT void JNICALL Java_monitor1_ShareMemFuns_SuspendOS(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	say("SuspendOS", "suspend this computer (sleep)");
}

JNIEXPORT jstring JNICALL Java_monitor1_ShareMemFuns_getDomainName(JNIEnv *env, jclass cls, jint type)
{
	char name[256] = "";
	(void)cls; (void)type;
	if (getdomainname(name, sizeof name - 1) || !name[0] || !strcmp(name, "(none)"))
		gethostname(name, sizeof name - 1);
	return (*env)->NewStringUTF(env, name);
}

JNIEXPORT void JNICALL Java_monitor1_ShareMemFuns_Beep(JNIEnv *env, jclass cls, jint interval)
{
	char would[64];
	(void)env; (void)cls;
	snprintf(would, sizeof would, "beep for %d ms", (int)interval);
	say("Beep", would);
}
