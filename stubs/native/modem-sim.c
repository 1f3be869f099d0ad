/*
 * modem-sim: a stand-in for a GSM modem (a device), not a real one. It answers the AT
 * commands OperateMobile sends and, instead of sending an SMS, prints it.
 * socat puts it behind a pty named COM1 in the working folder:
 *   socat pty,raw,echo=0,link=$PWD/COM1 EXEC:"modem-sim /tmp/sms.log"
 *
 * Usage: modem-sim [LOGFILE]
 *
 * Commands end in CR ('\n' is ignored); no echo. AT, ATE0/ATE1, AT+CMGF=0|1,
 * AT+CSCS="<charset>", AT+CSMP=... -> OK; AT+CMGS="<number>" -> "> ", then the body up to
 * Ctrl-Z (Esc cancels) -> +CMGS: <n> and OK; anything else -> ERROR. With charset "UCS2"
 * the number and the body are hex UTF-16BE code units and are decoded to UTF-8.
 * Each message goes as one line "SMS to <number>: <text>" to stderr and to LOGFILE.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

#define MAXMSG 8192

static char charset[32] = "GSM";
static int textmode = 1;
static int msgref;
static const char *logfile;

static void out(const char *s)
{
	fputs(s, stdout);
	fflush(stdout);
}

static int hexval(int c)
{
	if (c >= '0' && c <= '9') return c - '0';
	c = tolower(c);
	return c >= 'a' && c <= 'f' ? c - 'a' + 10 : -1;
}

static size_t put_utf8(char *o, unsigned long cp)
{
	if (cp < 0x80) { o[0] = (char)cp; return 1; }
	if (cp < 0x800) { o[0] = (char)(0xC0 | cp >> 6); o[1] = (char)(0x80 | (cp & 0x3F)); return 2; }
	if (cp < 0x10000) {
		o[0] = (char)(0xE0 | cp >> 12); o[1] = (char)(0x80 | (cp >> 6 & 0x3F));
		o[2] = (char)(0x80 | (cp & 0x3F)); return 3;
	}
	o[0] = (char)(0xF0 | cp >> 18); o[1] = (char)(0x80 | (cp >> 12 & 0x3F));
	o[2] = (char)(0x80 | (cp >> 6 & 0x3F)); o[3] = (char)(0x80 | (cp & 0x3F)); return 4;
}

/* hex UTF-16BE -> UTF-8 into o (size osz); 0 when in is not such a hex string */
static int ucs2_decode(const char *in, char *o, size_t osz)
{
	size_t len = strlen(in), k = 0;
	if (len == 0 || len % 4) return 0;
	for (size_t i = 0; i < len; i++) if (hexval((unsigned char)in[i]) < 0) return 0;
	for (size_t i = 0; i < len; i += 4) {
		unsigned long u = 0, cp;
		for (int j = 0; j < 4; j++) u = u << 4 | (unsigned long)hexval((unsigned char)in[i + j]);
		cp = u;
		if (u >= 0xD800 && u < 0xDC00 && i + 4 < len) {       /* surrogate pair */
			unsigned long lo = 0;
			for (int j = 0; j < 4; j++) lo = lo << 4 | (unsigned long)hexval((unsigned char)in[i + 4 + j]);
			if (lo >= 0xDC00 && lo < 0xE000) { cp = 0x10000 + ((u - 0xD800) << 10) + (lo - 0xDC00); i += 4; }
			else cp = 0xFFFD;
		} else if (u >= 0xD800 && u < 0xE000) cp = 0xFFFD;
		if (k + 5 > osz) break;
		k += put_utf8(o + k, cp);
	}
	o[k] = 0;
	return 1;
}

/* the text as a person reads it: decoded when UCS2 (hex), on one line */
static void readable(const char *in, char *o, size_t osz, int decode)
{
	static char hex[MAXMSG];
	size_t k = 0;
	for (const char *p = in; *p && k < sizeof hex - 1; p++)
		if (!isspace((unsigned char)*p)) hex[k++] = *p;
	hex[k] = 0;
	if (decode && !strcasecmp(charset, "UCS2") && ucs2_decode(hex, o, osz)) return;
	snprintf(o, osz, "%s", in);
	for (char *p = o; *p; p++) if (*p == '\r' || *p == '\n') *p = ' ';
}

static void sms(const char *number, const char *body)
{
	static char num[512], text[MAXMSG * 2];
	FILE *f;
	readable(number, num, sizeof num, textmode);
	readable(body, text, sizeof text, textmode);     /* PDU mode: the PDU as given */
	fprintf(stderr, "SMS to %s: %s\n", num, text);
	fflush(stderr);
	if (logfile && (f = fopen(logfile, "a"))) {
		fprintf(f, "SMS to %s: %s\n", num, text);
		fclose(f);
	}
}

/* reads the body up to Ctrl-Z; 1 sent, 0 cancelled (Esc), -1 end of input */
static int read_body(char *body, size_t sz)
{
	size_t n = 0;
	int ch;
	while ((ch = getchar()) != EOF) {
		if (ch == 0x1A) { body[n] = 0; return 1; }
		if (ch == 0x1B) return 0;
		if (ch == '\n') continue;
		if (ch == '\r') out("\r\n> ");        /* a new line in the body: another prompt */
		if (n < sz - 1) body[n++] = (char)ch;
	}
	return -1;
}

static void command(char *c)
{
	static char body[MAXMSG];
	char buf[64];
	if (!strcasecmp(c, "AT") || !strcasecmp(c, "ATE0") || !strcasecmp(c, "ATE1")) { out("\r\nOK\r\n"); return; }
	if (!strncasecmp(c, "AT+CMGF=", 8) && (!strcmp(c + 8, "0") || !strcmp(c + 8, "1"))) {
		textmode = c[8] == '1';
		out("\r\nOK\r\n");
		return;
	}
	if (!strncasecmp(c, "AT+CSCS=\"", 9) && strlen(c) > 10 && c[strlen(c) - 1] == '"') {
		snprintf(charset, sizeof charset, "%.*s", (int)strlen(c) - 10, c + 9);
		out("\r\nOK\r\n");
		return;
	}
	if (!strncasecmp(c, "AT+CSMP=", 8)) { out("\r\nOK\r\n"); return; }
	if (!strncasecmp(c, "AT+CMGS=", 8) && c[8]) {
		char number[512];
		int r;
		if (textmode) {
			size_t l = strlen(c + 8);
			if (c[8] != '"' || l < 3 || c[8 + l - 1] != '"') { out("\r\nERROR\r\n"); return; }
			snprintf(number, sizeof number, "%.*s", (int)l - 2, c + 9);
		} else {
			snprintf(number, sizeof number, "(PDU mode, %s octets)", c + 8);
		}
		out("\r\n> ");
		r = read_body(body, sizeof body);
		if (r < 0) exit(0);
		if (r == 0) { out("\r\nOK\r\n"); return; }
		sms(number, body);
		snprintf(buf, sizeof buf, "\r\n+CMGS: %d\r\n\r\nOK\r\n", ++msgref % 256);
		out(buf);
		return;
	}
	out("\r\nERROR\r\n");
}

int main(int argc, char **argv)
{
	char line[1024];
	size_t n = 0;
	int ch;
	if (argc > 2) {
		fprintf(stderr, "usage: modem-sim [LOGFILE]\n");
		return 2;
	}
	logfile = argc == 2 ? argv[1] : NULL;
	while ((ch = getchar()) != EOF) {
		if (ch == '\n') continue;
		if (ch != '\r') {
			if (n < sizeof line - 1) line[n++] = (char)ch;
			continue;
		}
		line[n] = 0;
		n = 0;
		{
			char *c = line;
			while (isspace((unsigned char)*c)) c++;
			if (*c) command(c);
		}
	}
	return 0;
}
