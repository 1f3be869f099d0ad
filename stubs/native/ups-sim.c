/*
 * ups-sim: a stand-in for a UPS (a device), not a real one.
 * It speaks the serial protocols P00 (old Megatec style), P01 and P02 as the processers in
 * cn.com.sellato.monitor.p0x parse them. Commands end in CR on stdin ('\n' is ignored);
 * each reply is written on stdout followed by CR. socat puts it behind a pty:
 *   socat pty,raw,echo=0,link=/dev/ttyUSB0 EXEC:"ups-sim P01 /tmp/state"
 *
 * Usage: ups-sim P00|P01|P02 STATEFILE
 *
 * STATEFILE holds key=value lines; it is re-read before every command (edit it by hand,
 * the next reply shows it), created with defaults when missing, and rewritten by set
 * commands (unknown keys and other lines are kept). Keys:
 *   mode       L line, B battery, Y bypass, S standby, F fault, E eco, C converter,
 *              T battery test, D shutdown
 *   batlow     1 battery low           fault     fault code ("14"), empty or 00 = none
 *   warnings   50 chars of 0/1 (QWS)   buzzer    1 on            outlet1..4  1 on
 *   enabled / disabled   capability letters (QFLAG, PE / PD)
 *   bypass_hv bypass_lv bypass_hf bypass_lf   heh hel   freh frel   batn batgn
 *   outlet_delay1..4 (s)   input_v  load (%)  temp  serial
 *   test_until  epoch s a running battery test ends (0 none)   test_len  s a T/Tnn/TL test runs
 *   off_at / on_at  epoch s of a scheduled output off / on again (0 none)
 *   last        the last control command received
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <time.h>

#define MAXE 256
#define LETTERS "pbrsaovegdhcftjkil"

struct ent { char key[48]; char val[512]; int raw; };
static struct ent st[MAXE];
static int nst;
static const char *statefile;
static int proto;                       /* 0, 1 or 2 */
static long now;

static const char *defs[][2] = {
	{"mode", "L"}, {"batlow", "0"}, {"fault", ""},
	{"warnings", "00000000000000000000000000000000000000000000000000"},
	{"buzzer", "1"}, {"outlet1", "1"}, {"outlet2", "1"}, {"outlet3", "1"}, {"outlet4", "1"},
	{"enabled", "pbrs"}, {"disabled", "aovegdhcftjkil"},
	{"bypass_hv", "264"}, {"bypass_lv", "170"}, {"bypass_hf", "54.0"}, {"bypass_lf", "46.0"},
	{"heh", "242"}, {"hel", "198"}, {"freh", "54.0"}, {"frel", "46.0"},
	{"batn", "6"}, {"batgn", "1"},
	{"outlet_delay1", "0"}, {"outlet_delay2", "0"}, {"outlet_delay3", "0"}, {"outlet_delay4", "0"},
	{"input_v", "220.0"}, {"load", "23"}, {"temp", "25.0"}, {"serial", "96332106100123"},
	{"test_until", "0"}, {"test_len", "10"}, {"off_at", "0"}, {"on_at", "0"}, {"last", ""},
	{NULL, NULL}
};
/* keys PF puts back to their defaults */
static const char *factory[] = {"enabled", "disabled", "bypass_hv", "bypass_lv", "bypass_hf",
	"bypass_lf", "heh", "hel", "freh", "frel", "outlet_delay1", "outlet_delay2",
	"outlet_delay3", "outlet_delay4", NULL};

static const char *defval(const char *k)
{
	for (int i = 0; defs[i][0]; i++)
		if (!strcmp(defs[i][0], k)) return defs[i][1];
	return "";
}

static const char *get(const char *k)
{
	for (int i = 0; i < nst; i++)
		if (!st[i].raw && !strcmp(st[i].key, k)) return st[i].val;
	return defval(k);
}
static long geti(const char *k) { return atol(get(k)); }
static double getf(const char *k) { return atof(get(k)); }

static void set(const char *k, const char *v)
{
	int i;
	for (i = 0; i < nst; i++)
		if (!st[i].raw && !strcmp(st[i].key, k)) break;
	if (i == nst) {
		if (nst == MAXE) return;
		nst++;
		st[i].raw = 0;
		snprintf(st[i].key, sizeof st[i].key, "%s", k);
	}
	snprintf(st[i].val, sizeof st[i].val, "%s", v);
}
static void setl(const char *k, long v) { char b[32]; snprintf(b, sizeof b, "%ld", v); set(k, b); }

static char *trim(char *s)
{
	char *e;
	while (isspace((unsigned char)*s)) s++;
	e = s + strlen(s);
	while (e > s && isspace((unsigned char)e[-1])) *--e = 0;
	return s;
}

static void save(void)
{
	char tmp[4096];
	FILE *f;
	snprintf(tmp, sizeof tmp, "%s.tmp", statefile);
	if (!(f = fopen(tmp, "w"))) { perror(tmp); return; }
	for (int i = 0; i < nst; i++) {
		if (st[i].raw) fprintf(f, "%s\n", st[i].val);
		else fprintf(f, "%s=%s\n", st[i].key, st[i].val);
	}
	fclose(f);
	if (rename(tmp, statefile)) perror(statefile);
}

static void load(void)
{
	char line[512];
	FILE *f = fopen(statefile, "r");
	nst = 0;
	if (!f) {
		for (int i = 0; defs[i][0]; i++) set(defs[i][0], defs[i][1]);
		save();
		return;
	}
	while (nst < MAXE && fgets(line, sizeof line, f)) {
		char *l = line, *eq;
		line[strcspn(line, "\r\n")] = 0;
		eq = strchr(l, '=');
		if (!eq || *trim(l) == '#') {
			st[nst].raw = 1;
			snprintf(st[nst].val, sizeof st[nst].val, "%s", line);
			nst++;
			continue;
		}
		*eq = 0;
		set(trim(l), trim(eq + 1));
	}
	fclose(f);
}

/* ---- what the state means now ---- */
static char mode;
static int onbat, batlow, faulty, testing, outoff, sdactive, buzzer;

static void derive(void)
{
	long off_at = geti("off_at"), on_at = geti("on_at");
	const char *fc = get("fault");
	now = (long)time(NULL);
	mode = get("mode")[0] ? get("mode")[0] : 'L';
	onbat = mode == 'B';
	batlow = geti("batlow") != 0;
	faulty = fc[0] && strcmp(fc, "00") != 0;
	outoff = off_at && now >= off_at && (!on_at || now < on_at);
	sdactive = off_at && (now < off_at || outoff);
	testing = !outoff && !onbat && geti("test_until") > now;   /* a line failure ends a test */
	buzzer = geti("buzzer") != 0;
}

static double cellv(void) { return batlow ? 10.8 : (onbat || testing) ? 12.4 : 13.5; }
static int capacity(void) { return batlow ? 20 : onbat ? 60 : testing ? 90 : 100; }

/* minutes as the UPS takes them: ".2", ".5", "02", "10"; -1 when malformed */
static double minutes(const char *s)
{
	char *e;
	double m;
	if (!*s || (s[0] == '.' && !isdigit((unsigned char)s[1]))) return -1;
	for (const char *p = s; *p; p++)
		if (!isdigit((unsigned char)*p) && *p != '.') return -1;
	m = strtod(s, &e);
	return *e ? -1 : m;
}

static int isint(const char *s)
{
	if (!*s) return 0;
	for (; *s; s++) if (!isdigit((unsigned char)*s)) return 0;
	return 1;
}

static int isnum(const char *s)
{
	char *e;
	if (!*s) return 0;
	strtod(s, &e);
	return !*e && (isdigit((unsigned char)*s) || *s == '.');
}

/* "S<n>" or "S<n>R<mmmm>": schedule output off after n minutes (on again mmmm minutes later) */
static int schedule(const char *arg)
{
	char n[32];
	const char *r = strchr(arg, 'R');
	double m;
	long back = 0;
	snprintf(n, sizeof n, "%.*s", r ? (int)(r - arg) : (int)strlen(arg), arg);
	if ((m = minutes(n)) < 0) return 0;
	if (r) {
		if (!isint(r + 1)) return 0;
		back = atol(r + 1);
	}
	setl("off_at", now + (long)(m * 60 + 0.5));
	setl("on_at", back ? now + (long)(m * 60 + 0.5) + back * 60 : 0);
	return 1;
}

static int start_test(long secs)
{
	if (onbat || batlow || faulty || outoff) return 0;
	setl("test_until", now + secs);
	return 1;
}

static void reply(const char *s)
{
	printf("%s\r", s);
	fflush(stdout);
}

/* ---- P00 ---- */
static void p00(const char *c)
{
	char b[256];
	if (!strcmp(c, "M")) { reply("V"); return; }
	if (!strcmp(c, "QS")) {
		snprintf(b, sizeof b, "(%05.1f %05.1f %05.1f %03ld %04.1f %05.2f %04.1f %d%d0%d1%d%d%d",
			onbat ? 0.0 : getf("input_v"), 140.0, outoff ? 0.0 : 220.0,
			outoff ? 0 : geti("load"), outoff ? 0.0 : 50.0, cellv(), getf("temp"),
			onbat, batlow, faulty, testing, sdactive, buzzer);
		reply(b);
		return;
	}
	if (!strcmp(c, "F")) { reply("#220.0 003 12.00 50.0"); return; }
	/* control commands: no reply at all */
	if (!strcmp(c, "T")) start_test(10);
	else if (!strcmp(c, "Q")) setl("buzzer", !buzzer);
	else if (!strcmp(c, "C")) { set("off_at", "0"); set("on_at", "0"); }
	else if (c[0] == 'S') schedule(c + 1);      /* malformed: ignored */
	else { reply(c); return; }                  /* unknown: echoed, as an old UPS does */
	set("last", c);
	save();
}

/* ---- P01 / P02 ---- */
static const char *ack(int ok) { return ok ? "(ACK" : "(NAK"; }

static int move_letter(const char *cmd)
{
	char en[64], dis[64], x = (char)tolower((unsigned char)cmd[2]);
	char *to, *from, *p;
	if (strlen(cmd) != 3 || !strchr(LETTERS, x)) return 0;
	snprintf(en, sizeof en, "%s", get("enabled"));
	snprintf(dis, sizeof dis, "%s", get("disabled"));
	to = cmd[1] == 'E' ? en : dis;
	from = cmd[1] == 'E' ? dis : en;
	if ((p = strchr(from, x))) memmove(p, p + 1, strlen(p));
	if (!strchr(to, x) && strlen(to) < sizeof en - 1) { size_t l = strlen(to); to[l] = x; to[l + 1] = 0; }
	if (!dis[0]) return 0;                      /* QFLAG needs a letter after D */
	set("enabled", en);
	set("disabled", dis);
	return 1;
}

static const char *p01set(const char *c)
{
	char k[32];
	if ((!strncmp(c, "PE", 2) || !strncmp(c, "PD", 2)) && c[2]) return ack(move_letter(c));
	if (!strcmp(c, "PF")) {
		for (int i = 0; factory[i]; i++) set(factory[i], defval(factory[i]));
		return ack(1);
	}
	if (!strncmp(c, "PHV", 3) && isint(c + 3)) { set("bypass_hv", c + 3); return ack(1); }
	if (!strncmp(c, "PLV", 3) && isint(c + 3)) { set("bypass_lv", c + 3); return ack(1); }
	if (!strncmp(c, "PGF", 3) && isnum(c + 3)) { set("bypass_hf", c + 3); return ack(1); }
	if (!strncmp(c, "PSF", 3) && isnum(c + 3)) { set("bypass_lf", c + 3); return ack(1); }
	if (!strncmp(c, "HEH", 3) && isint(c + 3)) { set("heh", c + 3); return ack(1); }
	if (!strncmp(c, "HEL", 3) && isint(c + 3)) { set("hel", c + 3); return ack(1); }
	if (!strncmp(c, "FREH", 4) && isnum(c + 4)) { set("freh", c + 4); return ack(1); }
	if (!strncmp(c, "FREL", 4) && isnum(c + 4)) { set("frel", c + 4); return ack(1); }
	if (!strncmp(c, "BATN", 4) && isint(c + 4) && atoi(c + 4) > 0 && atoi(c + 4) < 100) {
		setl("batn", atol(c + 4)); return ack(1);
	}
	if (!strncmp(c, "BATGN", 5) && isint(c + 5) && strlen(c + 5) <= 2 && atoi(c + 5) > 0) {
		setl("batgn", atol(c + 5)); return ack(1);
	}
	if (!strncmp(c, "PSK", 3) && strlen(c) == 7 && c[3] >= '1' && c[3] <= '4' && isint(c + 4)) {
		snprintf(k, sizeof k, "outlet_delay%c", c[3]); setl(k, atol(c + 4)); return ack(1);
	}
	if ((!strncmp(c, "SKON", 4) || !strncmp(c, "SKOFF", 5))) {
		const char *n = c + (c[3] == 'N' ? 4 : 5);
		if (strlen(n) != 1 || *n < '1' || *n > '4') return ack(0);
		snprintf(k, sizeof k, "outlet%c", *n);
		set(k, n == c + 4 ? "1" : "0");
		return ack(1);
	}
	if (!strcmp(c, "BZON")) { set("buzzer", "1"); return ack(1); }
	if (!strcmp(c, "BZOFF")) { set("buzzer", "0"); return ack(1); }
	if (!strcmp(c, "T")) return ack(start_test(10));
	if (!strcmp(c, "TL")) return ack(start_test(geti("test_len")));
	if (c[0] == 'T' && minutes(c + 1) > 0) return ack(start_test(geti("test_len")));
	if (!strcmp(c, "CT")) {
		if (!testing) return ack(0);
		set("test_until", "0");
		return ack(1);
	}
	if (!strcmp(c, "SOFF")) { setl("off_at", now); set("on_at", "0"); set("test_until", "0"); return ack(1); }
	if (!strcmp(c, "SON") || !strcmp(c, "CS")) { set("off_at", "0"); set("on_at", "0"); return ack(1); }
	if (c[0] == 'S') return ack(schedule(c + 1));
	return ack(0);
}

static void p01(const char *c)
{
	char b[256];
	const char *r = b;
	int n;
	if (!strcmp(c, "QPI")) snprintf(b, sizeof b, "(PI0%d", proto);
	else if (!strcmp(c, "QGS")) {
		double out = outoff ? 0.0 : 220.0;
		long load = outoff ? 0 : geti("load");
		snprintf(b, sizeof b, "(%05.1f %04.1f %05.1f %04.1f %05.1f %03ld %05.1f %05.1f %05.1f %05.2f %05.1f "
			"10%d%d%d%d0%d0%d00",
			onbat ? 0.0 : getf("input_v"), onbat ? 0.0 : 50.0, out, outoff ? 0.0 : 50.0,
			3000.0 / 220.0 * load / 100.0, load, 0.0, 0.0,   /* bus voltages: not simulated */
			geti("batn") * cellv(), cellv(), getf("temp"),
			onbat, batlow, mode == 'Y', faulty, testing, !buzzer);
	} else if (!strcmp(c, "QMD")) snprintf(b, sizeof b, "(MODEL ####3000 80 1/1 220 220 %02ld 12.0", geti("batn"));
	else if (!strcmp(c, "QID")) snprintf(b, sizeof b, "(%s", get("serial"));
	else if (!strcmp(c, "QRI")) snprintf(b, sizeof b, "(220.0 %03d %05.1f 50.0", 3000 / 220, geti("batn") * 12.0);
	else if (!strcmp(c, "QBV"))
		snprintf(b, sizeof b, "(%05.1f %02ld %02ld %03d %03d", geti("batn") * cellv(),
			geti("batn"), geti("batgn"), capacity(), capacity() * 30 / 100);
	else if (!strcmp(c, "QVFW")) r = "(VERFW:00001.10";
	else if (!strcmp(c, "QMOD")) snprintf(b, sizeof b, "(%c", outoff ? 'S' : testing ? 'T' : mode);
	else if (!strcmp(c, "QWS")) {
		snprintf(b, sizeof b, "(%-50.50s", get("warnings"));
		for (char *p = b + 1; *p; p++) if (*p != '1') *p = '0';
		if (batlow) b[1 + 7] = '1';
	} else if (!strcmp(c, "QSK1") || !strcmp(c, "QSK2") || !strcmp(c, "QSK3") || !strcmp(c, "QSK4")) {
		char k[16];
		snprintf(k, sizeof k, "outlet%c", c[3]);
		r = geti(k) ? "(1" : "(0";
	} else if (!strncmp(c, "QSKT", 4) && strlen(c) == 5 && c[4] >= '1' && c[4] <= '4') {
		char k[32];
		snprintf(k, sizeof k, "outlet_delay%c", c[4]);
		snprintf(b, sizeof b, "(%03ld", geti(k));
	} else if (!strcmp(c, "QFLAG")) {
		char en[64], dis[64];
		snprintf(en, sizeof en, "%s", get("enabled"));
		snprintf(dis, sizeof dis, "%s", get("disabled"));
		if (!dis[0] && (n = strlen(en)) > 0) { dis[0] = en[n - 1]; dis[1] = 0; en[n - 1] = 0; }
		snprintf(b, sizeof b, "(E%sD%s", en, dis);
	} else if (!strcmp(c, "QFS")) {
		if (!faulty) r = "(OK";
		else snprintf(b, sizeof b, "(%s %05.1f %04.1f 000.0 00.0 000 000.0 000.0 %05.1f 00000000",
			get("fault"), onbat ? 0.0 : getf("input_v"), onbat ? 0.0 : 50.0, getf("temp"));
	} else if (!strcmp(c, "QBYV")) snprintf(b, sizeof b, "(%03ld %03ld", geti("bypass_hv"), geti("bypass_lv"));
	else if (!strcmp(c, "QBYF")) snprintf(b, sizeof b, "(%04.1f %04.1f", getf("bypass_hf"), getf("bypass_lf"));
	else if (!strcmp(c, "QHE")) snprintf(b, sizeof b, "(%03ld %03ld", geti("heh"), geti("hel"));
	else if (c[0] == 'Q') r = "(NAK";
	else {
		r = p01set(c);
		set("last", c);
		save();
	}
	reply(r);
}

int main(int argc, char **argv)
{
	char cmd[256];
	size_t n = 0;
	int ch;
	if (argc != 3 || strlen(argv[1]) != 3 || strncmp(argv[1], "P0", 2) || argv[1][2] < '0' || argv[1][2] > '2') {
		fprintf(stderr, "usage: ups-sim P00|P01|P02 STATEFILE\n");
		return 2;
	}
	proto = argv[1][2] - '0';
	statefile = argv[2];
	load();                                     /* creates it with defaults when missing */
	while ((ch = getchar()) != EOF) {
		if (ch == '\n') continue;
		if (ch != '\r') {
			if (n < sizeof cmd - 1) cmd[n++] = (char)ch;
			continue;
		}
		cmd[n] = 0;
		n = 0;
		if (!cmd[0]) continue;
		load();
		derive();
		if (proto == 0) p00(cmd);
		else p01(cmd);
	}
	return 0;
}
