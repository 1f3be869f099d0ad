/*
 * libShutdown.so: a stand-in for the Windows native library of tools.WinShutdown (JNI), not the
 * real one. Nothing is powered off, suspended, started or stopped: each call prints what it
 * would do. The services started and stopped are kept in this process, so queryServiceState
 * answers true for a service after startService and false after stopService (or never started).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <pthread.h>

#define MAXSVC 32

static char running[MAXSVC][256];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void say(const char *what, const char *would)
{
	printf("Shutdown stand-in: %s - this computer would %s now\n", what, would);
	fflush(stdout);
}

/* the index of name among the running services (of a free place when name is ""), -1 when none */
static int find(const char *name)
{
	for (int i = 0; i < MAXSVC; i++)
		if (!strcmp(running[i], name)) return i;
	return -1;
}

/* start (on 1), stop (on 0) or only query (on -1) the service; whether it is running now */
static jboolean service(JNIEnv *env, jstring jname, int on)
{
	const char *name;
	int i;
	if (!jname || !(name = (*env)->GetStringUTFChars(env, jname, NULL))) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	i = *name ? find(name) : -1;
	if (on == 1 && i < 0 && *name && (i = find("")) >= 0) snprintf(running[i], sizeof running[i], "%s", name);
	if (on == 0 && i >= 0) { running[i][0] = 0; i = -1; }
	pthread_mutex_unlock(&lock);
	if (on >= 0) {
		printf("Shutdown stand-in: service %s would be %s now\n", name, on ? "started" : "stopped");
		fflush(stdout);
	}
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return i >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_tools_WinShutdown_powerOff(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	say("powerOff", "power off");
}

JNIEXPORT void JNICALL Java_tools_WinShutdown_suspend(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	say("suspend", "suspend (sleep)");
}

JNIEXPORT void JNICALL Java_tools_WinShutdown_startService(JNIEnv *env, jobject self, jstring name)
{
	(void)self;
	service(env, name, 1);
}

JNIEXPORT void JNICALL Java_tools_WinShutdown_stopService(JNIEnv *env, jobject self, jstring name)
{
	(void)self;
	service(env, name, 0);
}

JNIEXPORT jboolean JNICALL Java_tools_WinShutdown_queryServiceState(JNIEnv *env, jobject self, jstring name)
{
	(void)self;
	return service(env, name, -1);
}
