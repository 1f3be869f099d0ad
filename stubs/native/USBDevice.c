/*
 * libUSBDevice.so: a stand-in for the native USB / OS library of usb.USBComm (JNI), not the
 * real one. Its "USB UPS" are the entries of a folder (Java system property usb.device.dir,
 * default /tmp/usb-ups), each a link to a pty behind which a ups-sim runs:
 *   socat pty,raw,echo=0,link=/tmp/usb-ups/<id> EXEC:"ups-sim P01 <state file>"
 * findUSBDevices  the entry names, sorted, joined by '#' ("" when none)
 * sendCommand     writes the command to <dir>/<id> (kept open, raw), returns the reply up to
 *                 CR without it, "" after ~1.5 s without one
 * closeUSBPort    closes that pty
 * shutdownOS / poweroffOS / suspendOS only print what they would do: nothing shuts down.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>

#define MAXDEV 32
#define TIMEOUT_MS 1500

struct dev { char id[256]; int fd; pthread_mutex_t lock; };
static struct dev devs[MAXDEV];
static pthread_mutex_t table = PTHREAD_MUTEX_INITIALIZER;
static pthread_once_t once = PTHREAD_ONCE_INIT;

static void init(void)
{
	for (int i = 0; i < MAXDEV; i++) { devs[i].fd = -1; pthread_mutex_init(&devs[i].lock, NULL); }
}

/* the folder of links: System.getProperty("usb.device.dir", "/tmp/usb-ups") */
static void devdir(JNIEnv *env, char *out, size_t sz)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID gp = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty",
		"(Ljava/lang/String;)Ljava/lang/String;") : NULL;
	jstring v = NULL;
	snprintf(out, sz, "/tmp/usb-ups");
	if (gp) v = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "usb.device.dir"));
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return; }
	if (v) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		if (s && *s) snprintf(out, sz, "%s", s);
		if (s) (*env)->ReleaseStringUTFChars(env, v, s);
	}
}

static int cmp(const void *a, const void *b) { return strcmp(*(char *const *)a, *(char *const *)b); }

JNIEXPORT jstring JNICALL Java_usb_USBComm_findUSBDevices(JNIEnv *env, jobject self, jint vid, jint pid)
{
	char dir[1024], path[2048], *names[256], res[8192] = "";
	int n = 0;
	struct dirent *e;
	struct stat sb;
	DIR *d;
	(void)self; (void)vid; (void)pid;
	devdir(env, dir, sizeof dir);
	if ((d = opendir(dir))) {
		while ((e = readdir(d)) && n < 256) {
			if (e->d_name[0] == '.') continue;
			snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
			if (stat(path, &sb) || !S_ISCHR(sb.st_mode)) continue;   /* no pty behind it */
			names[n++] = strdup(e->d_name);
		}
		closedir(d);
	}
	qsort(names, n, sizeof names[0], cmp);
	for (int i = 0; i < n; i++) {
		if (strlen(res) + strlen(names[i]) + 2 < sizeof res) {
			if (i) strcat(res, "#");
			strcat(res, names[i]);
		}
		free(names[i]);
	}
	return (*env)->NewStringUTF(env, res);
}

/* the slot of id, made when make is set; NULL when none */
static struct dev *slot(const char *id, int make)
{
	struct dev *r = NULL, *free_slot = NULL;
	pthread_once(&once, init);
	pthread_mutex_lock(&table);
	for (int i = 0; i < MAXDEV && !r; i++) {
		if (devs[i].id[0] && !strcmp(devs[i].id, id)) r = &devs[i];
		else if (!devs[i].id[0] && !free_slot) free_slot = &devs[i];
	}
	if (!r && make && free_slot) { r = free_slot; snprintf(r->id, sizeof r->id, "%s", id); }
	pthread_mutex_unlock(&table);
	return r;
}

static void drop(struct dev *d)
{
	if (d->fd >= 0) close(d->fd);
	d->fd = -1;
}

static long ms_now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

JNIEXPORT jstring JNICALL Java_usb_USBComm_sendCommand(JNIEnv *env, jobject self, jstring jid, jstring jcmd)
{
	char dir[1024], path[2048], reply[1024];
	const char *id, *cmd;
	struct dev *d;
	size_t n = 0, len;
	int ok = 0;
	(void)self;
	if (!jid || !jcmd) return (*env)->NewStringUTF(env, "");
	devdir(env, dir, sizeof dir);
	id = (*env)->GetStringUTFChars(env, jid, NULL);
	cmd = (*env)->GetStringUTFChars(env, jcmd, NULL);
	if (!id || !cmd || !*id || strchr(id, '/') || !(d = slot(id, 1))) goto out;
	pthread_mutex_lock(&d->lock);
	if (d->fd < 0) {
		struct termios tio;
		snprintf(path, sizeof path, "%s/%s", dir, id);
		d->fd = open(path, O_RDWR | O_NOCTTY | O_NONBLOCK);
		if (d->fd >= 0 && tcgetattr(d->fd, &tio) == 0) {
			cfmakeraw(&tio);
			tcsetattr(d->fd, TCSANOW, &tio);
		}
	}
	if (d->fd >= 0) {
		long end = ms_now() + TIMEOUT_MS;
		const char *p = cmd;
		tcflush(d->fd, TCIFLUSH);                       /* a late reply to an earlier command */
		len = strlen(cmd);
		while (len > 0 && ms_now() < end) {
			ssize_t w = write(d->fd, p, len);
			if (w < 0 && errno != EAGAIN && errno != EINTR) { drop(d); break; }
			if (w > 0) { p += w; len -= (size_t)w; }
			else { struct pollfd pw = {d->fd, POLLOUT, 0}; poll(&pw, 1, 50); }
		}
		while (d->fd >= 0 && len == 0) {
			long left = end - ms_now();
			struct pollfd pr = {d->fd, POLLIN, 0};
			char c;
			ssize_t r;
			if (left <= 0) break;
			if (poll(&pr, 1, (int)left) <= 0) continue;
			r = read(d->fd, &c, 1);
			if (r < 0 && (errno == EAGAIN || errno == EINTR)) continue;
			if (r <= 0) { drop(d); break; }             /* the simulator went away */
			if (c == '\r') { ok = 1; break; }
			if (c == '\n') continue;
			if (n < sizeof reply - 1) reply[n++] = (c > 0 && (unsigned char)c < 0x80) ? c : '?';
		}
	}
	pthread_mutex_unlock(&d->lock);
out:
	reply[ok ? n : 0] = 0;
	if (id) (*env)->ReleaseStringUTFChars(env, jid, id);
	if (cmd) (*env)->ReleaseStringUTFChars(env, jcmd, cmd);
	return (*env)->NewStringUTF(env, reply);
}

JNIEXPORT void JNICALL Java_usb_USBComm_closeUSBPort(JNIEnv *env, jobject self, jstring jid)
{
	const char *id;
	struct dev *d;
	(void)self;
	if (!jid || !(id = (*env)->GetStringUTFChars(env, jid, NULL))) return;
	if ((d = slot(id, 0))) {
		pthread_mutex_lock(&d->lock);
		drop(d);
		pthread_mutex_unlock(&d->lock);
	}
	(*env)->ReleaseStringUTFChars(env, jid, id);
}

static void say(const char *what, const char *would)
{
	printf("USBDevice stand-in: %s - this computer would %s now\n", what, would);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_usb_USBComm_shutdownOS(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	say("shutdownOS", "shut down");
}

JNIEXPORT void JNICALL Java_usb_USBComm_poweroffOS(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	say("poweroffOS", "power off");
}

JNIEXPORT void JNICALL Java_usb_USBComm_suspendOS(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	say("suspendOS", "suspend (sleep)");
}
