/*
 * Stand-in for yyprotolitesdk, the native client of YY's UDB sign-in service,
 * which can't be had. It reaches no server: it keeps what AuthSDK.init hands
 * to setUdbInfo and computes every answer from that and from the call's own
 * arguments. Only the natives that the Java code calls are here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FIELD 256
#define MAX_APPIDS 64

static char g_appid[FIELD], g_deviceid[FIELD], g_uid[FIELD];
static int g_credit_cleared;
static char g_verified[MAX_APPIDS][FIELD];
static int g_verified_count;

/* the array's bytes as a C string, cut at FIELD - 1 */
static void to_str(JNIEnv *env, jbyteArray array, char *out)
{
	jsize len = array ? (*env)->GetArrayLength(env, array) : 0;
	if (len > FIELD - 1)
		len = FIELD - 1;
	if (len > 0)
		(*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) out);
	out[len] = 0;
}

static jbyteArray to_bytes(JNIEnv *env, const char *s)
{
	jsize len = (jsize) strlen(s);
	jbyteArray array = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) s);
	return array;
}

/* the string value of "key" in flat JSON text, or "" */
static void json_string(const char *json, const char *key, char *out)
{
	char pattern[FIELD + 4];
	const char *p;
	size_t n = 0;

	snprintf(pattern, sizeof(pattern), "\"%s\":\"", key);
	p = strstr(json, pattern);
	if (p) {
		for (p += strlen(pattern); *p && *p != '"' && n < FIELD - 1; p++) {
			if (*p == '\\' && p[1])
				p++;
			out[n++] = *p;
		}
	}
	out[n] = 0;
}

static unsigned long long fnv1a(const char *a, const char *b)
{
	unsigned long long h = 1469598103934665603ULL;
	const char *parts[2] = { a, b };
	int i;

	for (i = 0; i < 2; i++) {
		const unsigned char *p = (const unsigned char *) parts[i];
		for (; *p; p++)
			h = (h ^ *p) * 1099511628211ULL;
		h = (h ^ '|') * 1099511628211ULL;
	}
	return h;
}

static void send_log(JNIEnv *env, jclass clazz, const char *msg)
{
	jmethodID instance = (*env)->GetStaticMethodID(env, clazz, "instance", "()Lcom/yy/udbauth/AuthJNI;");
	jmethodID sendLog = (*env)->GetMethodID(env, clazz, "sendLog", "([B)V");
	jobject jni = (*env)->CallStaticObjectMethod(env, clazz, instance);
	(*env)->CallVoidMethod(env, jni, sendLog, to_bytes(env, msg));
}

/* the init uid's credit, or "" once cleared */
static void credit(char *out)
{
	if (g_uid[0] == 0 || g_credit_cleared)
		out[0] = 0;
	else
		snprintf(out, FIELD, "%016llx", fnv1a(g_uid, g_appid) ^ fnv1a(g_deviceid, "credit"));
}

static jbyteArray otp(JNIEnv *env, const char *serName, const char *uid)
{
	char out[16];
	snprintf(out, sizeof(out), "%06llu", fnv1a(serName, uid) % 1000000ULL);
	return to_bytes(env, out);
}

JNIEXPORT jboolean JNICALL Java_com_yy_udbauth_AuthJNI_loadlib(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_yy_udbauth_AuthJNI_setUdbInfo(JNIEnv *env, jclass clazz, jbyteArray data)
{
	jsize len = (*env)->GetArrayLength(env, data);
	char *json = calloc(len + 1, 1);
	char msg[4 * FIELD];

	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) json);
	json_string(json, "appid", g_appid);
	json_string(json, "deviceid", g_deviceid);
	json_string(json, "uid", g_uid);
	free(json);
	g_credit_cleared = 0;

	snprintf(msg, sizeof(msg), "setUdbInfo appid=%s uid=%s deviceid=%s", g_appid, g_uid, g_deviceid);
	send_log(env, clazz, msg);
	return g_appid[0] ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_yy_udbauth_AuthJNI_setCarrierType(JNIEnv *env, jclass clazz, jint carrierType)
{
	char msg[64];
	snprintf(msg, sizeof(msg), "setCarrierType %d", (int) carrierType);
	send_log(env, clazz, msg);
}

JNIEXPORT void JNICALL Java_com_yy_udbauth_AuthJNI_insertVerifyAppid(JNIEnv *env, jclass clazz, jbyteArray appid)
{
	if (g_verified_count < MAX_APPIDS)
		to_str(env, appid, g_verified[g_verified_count++]);
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getSerNameApp(JNIEnv *env, jclass clazz, jbyteArray appid)
{
	char id[FIELD], name[FIELD + 8];
	int i;

	to_str(env, appid, id);
	for (i = 0; i < g_verified_count; i++) {
		if (strcmp(g_verified[i], id) == 0) {
			snprintf(name, sizeof(name), "udbsrv_%s", id);
			return to_bytes(env, name);
		}
	}
	return to_bytes(env, "");
}

/* the device id in hex, for the QR login URL */
JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getDeviceData(JNIEnv *env, jclass clazz)
{
	char hex[2 * FIELD + 1];
	size_t i;

	for (i = 0; g_deviceid[i]; i++)
		sprintf(hex + 2 * i, "%02X", (unsigned char) g_deviceid[i]);
	hex[2 * i] = 0;
	return to_bytes(env, hex);
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_decodeQRLoginData(JNIEnv *env, jclass clazz, jbyteArray data)
{
	jsize len = (*env)->GetArrayLength(env, data);
	char *hex = calloc(len + 1, 1), *out = calloc(len / 2 + 1, 1);
	unsigned int byte;
	jsize i;
	jbyteArray result;

	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) hex);
	for (i = 0; i + 1 < len && sscanf(hex + i, "%2x", &byte) == 1; i += 2)
		out[i / 2] = (char) byte;
	result = to_bytes(env, out);
	free(hex);
	free(out);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getCredit(JNIEnv *env, jclass clazz, jbyteArray uid)
{
	char id[FIELD], out[FIELD];

	to_str(env, uid, id);
	if (strcmp(id, g_uid) != 0)
		return to_bytes(env, "");
	credit(out);
	return to_bytes(env, out);
}

JNIEXPORT void JNICALL Java_com_yy_udbauth_AuthJNI_clearCredit(JNIEnv *env, jclass clazz, jbyteArray uid)
{
	char id[FIELD];

	to_str(env, uid, id);
	if (strcmp(id, g_uid) == 0)
		g_credit_cleared = 1;
}

static jbyteArray token(JNIEnv *env, const char *appid, const char *biz, const char *passport, jint expire)
{
	char out[6 * FIELD];
	snprintf(out, sizeof(out), "uid=%s&appid=%s&biz=%s%s%s&expire=%d",
		g_uid, appid, biz, passport ? "&passport=" : "", passport ? passport : "", (int) expire);
	return to_bytes(env, out);
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getToken(JNIEnv *env, jclass clazz, jbyteArray bizType, jint expireTime)
{
	char biz[FIELD];
	to_str(env, bizType, biz);
	return token(env, g_appid, biz, NULL, expireTime);
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getToken2(JNIEnv *env, jclass clazz, jbyteArray bizType, jint expireTime, jbyteArray appid)
{
	char biz[FIELD], app[FIELD];
	to_str(env, bizType, biz);
	to_str(env, appid, app);
	return token(env, app, biz, NULL, expireTime);
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getTokenByPassport(JNIEnv *env, jclass clazz, jbyteArray passport, jbyteArray bizType, jint expireTime)
{
	char pass[FIELD], biz[FIELD];
	to_str(env, passport, pass);
	to_str(env, bizType, biz);
	return token(env, g_appid, biz, pass, expireTime);
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getWebToken(JNIEnv *env, jclass clazz)
{
	char c[FIELD], out[2 * FIELD];
	credit(c);
	snprintf(out, sizeof(out), "%s:%016llx", g_uid, fnv1a(g_uid, c));
	return to_bytes(env, out);
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getYYCookies(JNIEnv *env, jclass clazz)
{
	char c[FIELD], out[3 * FIELD];
	credit(c);
	snprintf(out, sizeof(out), "yyuid=%s; udb_c=%s", g_uid, c);
	return to_bytes(env, out);
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getOTP(JNIEnv *env, jclass clazz, jbyteArray serName)
{
	char name[FIELD];
	to_str(env, serName, name);
	return otp(env, name, g_uid);
}

JNIEXPORT jbyteArray JNICALL Java_com_yy_udbauth_AuthJNI_getOTPByUid(JNIEnv *env, jclass clazz, jbyteArray serName, jbyteArray uid)
{
	char name[FIELD], id[FIELD];
	to_str(env, serName, name);
	to_str(env, uid, id);
	return otp(env, name, id);
}
