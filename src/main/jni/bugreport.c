/*
 * libbugreport: the native side of com.tencent.tqm.bugreport.Native. It holds the key/value
 * pairs, writes one crash log per Java, C# or native crash into the folder given to init, and
 * installs the fault handler for native crashes.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define CRASH_TYPE_JAVA   1
#define CRASH_TYPE_CSHARP 2

struct pair {
	char *key;
	char *volatile value;
	struct pair *volatile next;
};

static struct pair *volatile pairs;
static pthread_mutex_t pairs_lock = PTHREAD_MUTEX_INITIALIZER;
static char log_dir[4096];
static volatile int enable_log;
static volatile unsigned int log_count;

static const int crash_signals[] = {SIGSEGV, SIGBUS, SIGFPE, SIGILL, SIGABRT};
#define SIGNAL_COUNT (sizeof(crash_signals) / sizeof(crash_signals[0]))
static struct sigaction prev_actions[SIGNAL_COUNT];
static int handler_installed;

/* The pointer is read at run time, so the compiler can't turn the write through it into a trap. */
static int *volatile null_pointer;

static void put(int fd, const char *s)
{
	if (s != NULL)
		write(fd, s, strlen(s));
}

static char *append(char *p, const char *s)
{
	while (*s)
		*p++ = *s++;
	return p;
}

static char *append_number(char *p, unsigned long value, unsigned int base)
{
	char digits[32];
	int n = 0;
	do {
		digits[n++] = "0123456789abcdef"[value % base];
		value /= base;
	} while (value != 0);
	while (n > 0)
		*p++ = digits[--n];
	return p;
}

/* Debug lines go to stderr only while the switch is on; they are written with write() alone. */
static void debug(const char *msg, const char *arg)
{
	if (!enable_log)
		return;
	put(2, "D/BugReport: ");
	put(2, msg);
	put(2, arg);
	put(2, "\n");
}

static void error(const char *msg)
{
	put(2, "E/BugReport: ");
	put(2, msg);
	put(2, "\n");
}

/* Writes one crash log. Only async-signal-safe calls, so that the fault handler can use it. */
static void write_crash_log(const char *type, const char *reason, const char *stack)
{
	char path[sizeof(log_dir) + 96], *p;
	struct timespec now;
	struct pair *pair;
	int fd;

	if (log_dir[0] == '\0') {
		error("crash log not written: init has not been called");
		return;
	}
	clock_gettime(CLOCK_REALTIME, &now);
	p = append(path, log_dir);
	p = append(p, "/crash_");
	p = append_number(p, (unsigned long) now.tv_sec * 1000 + now.tv_nsec / 1000000, 10);
	p = append(p, "_");
	p = append_number(p, (unsigned long) getpid(), 10);
	p = append(p, "_");
	p = append_number(p, __sync_fetch_and_add(&log_count, 1), 10);
	p = append(p, ".log");
	*p = '\0';

	fd = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
	if (fd < 0) {
		error("crash log not written: can't open the file");
		return;
	}
	put(fd, "CRASH_TYPE: ");
	put(fd, type);
	put(fd, "\nREASON: ");
	put(fd, reason);
	put(fd, "\n");
	for (pair = pairs; pair != NULL; pair = pair->next) {
		put(fd, pair->key);
		put(fd, ": ");
		put(fd, pair->value);
		put(fd, "\n");
	}
	if (stack != NULL) {
		put(fd, "STACK:\n");
		put(fd, stack);
	}
	close(fd);
	debug("crash log written: ", path);
}

static const char *signal_name(int sig)
{
	switch (sig) {
	case SIGSEGV: return "SIGSEGV";
	case SIGBUS: return "SIGBUS";
	case SIGFPE: return "SIGFPE";
	case SIGILL: return "SIGILL";
	case SIGABRT: return "SIGABRT";
	}
	return "SIGNAL";
}

static void crash_handler(int sig, siginfo_t *info, void *context)
{
	char reason[96], *p = reason;
	unsigned int i;

	p = append(p, signal_name(sig));
	p = append(p, " at 0x");
	p = append_number(p, (unsigned long) info->si_addr, 16);
	*p = '\0';
	write_crash_log("NATIVE", reason, NULL);

	/* The previous action takes the signal when the fault happens again on return. */
	for (i = 0; i < SIGNAL_COUNT; i++) {
		if (crash_signals[i] == sig)
			sigaction(sig, &prev_actions[i], NULL);
	}
	if (info->si_code <= 0)
		raise(sig);
}

static char *copy_string(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (s == NULL)
		return strdup("null");
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_setKeyValue(JNIEnv *env, jclass clazz,
		jstring key, jstring value)
{
	char *k = copy_string(env, key), *v = copy_string(env, value), *old = NULL;
	struct pair *pair, *last = NULL;

	pthread_mutex_lock(&pairs_lock);
	for (pair = pairs; pair != NULL && strcmp(pair->key, k) != 0; pair = pair->next)
		last = pair;
	if (pair != NULL) {
		old = pair->value;
		pair->value = v;
		free(k);
	} else {
		pair = calloc(1, sizeof(*pair));
		pair->key = k;
		pair->value = v;
		if (last != NULL)
			last->next = pair;
		else
			pairs = pair;
	}
	pthread_mutex_unlock(&pairs_lock);
	free(old);
	debug("set ", pair->key);
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_init(JNIEnv *env, jclass clazz,
		jstring logDir, jboolean enableDebugLog)
{
	char *dir = copy_string(env, logDir);
	struct sigaction action;
	unsigned int i;

	snprintf(log_dir, sizeof(log_dir), "%s", dir);
	free(dir);
	enable_log = enableDebugLog;

	if (!handler_installed) {
		memset(&action, 0, sizeof(action));
		sigemptyset(&action.sa_mask);
		action.sa_sigaction = crash_handler;
		action.sa_flags = SA_SIGINFO;
		for (i = 0; i < SIGNAL_COUNT; i++)
			sigaction(crash_signals[i], &action, &prev_actions[i]);
		handler_installed = 1;
	}
	debug("init, crash logs go to ", log_dir);
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_sendCrashStack(JNIEnv *env,
		jclass clazz, jint crashType, jstring reason, jstring stack)
{
	char *r = copy_string(env, reason), *s = copy_string(env, stack);

	pthread_mutex_lock(&pairs_lock);
	write_crash_log(crashType == CRASH_TYPE_JAVA ? "JAVA"
			: crashType == CRASH_TYPE_CSHARP ? "CSHARP" : "UNKNOWN", r, s);
	pthread_mutex_unlock(&pairs_lock);
	free(r);
	free(s);
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_setEnableLog(JNIEnv *env,
		jclass clazz, jboolean enable)
{
	enable_log = enable;
}

static void *crash_thread(void *arg)
{
	*null_pointer = 1;
	return NULL;
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_crashNullPointer(JNIEnv *env,
		jclass clazz)
{
	pthread_t thread;

	pthread_create(&thread, NULL, crash_thread, NULL);
	pthread_join(thread, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_tqm_bugreport_Native_crashNullPointerFromJava(JNIEnv *env,
		jclass clazz)
{
	*null_pointer = 1;
}
