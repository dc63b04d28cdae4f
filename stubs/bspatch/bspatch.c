/* stubs/: a small working replacement for the native bspatch library that
 * HotUpdate.mergePatch loads; applies a BSDIFF40 patch. */
#include <jni.h>
#include <bzlib.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define POS_LIMIT ((int64_t)1 << 62)
#define FAIL(code) do { ret = (code); goto out; } while (0)

/* offtin: 8-byte little-endian sign-magnitude integer. */
static int64_t offtin(const unsigned char *b)
{
	int64_t y = b[7] & 0x7f;
	int i;
	for (i = 6; i >= 0; i--)
		y = (y << 8) | b[i];
	return (b[7] & 0x80) ? -y : y;
}

/* Reads a whole file into a malloc'd buffer; returns 0 on success. */
static int read_file(const char *path, unsigned char **buf, int64_t *len)
{
	FILE *f = fopen(path, "rb");
	long n;
	if (f == NULL)
		return -1;
	if (fseek(f, 0, SEEK_END) != 0 || (n = ftell(f)) < 0 ||
	    fseek(f, 0, SEEK_SET) != 0 ||
	    (*buf = malloc((size_t)n + 1)) == NULL) {
		fclose(f);
		return -1;
	}
	if (fread(*buf, 1, (size_t)n, f) != (size_t)n) {
		free(*buf);
		*buf = NULL;
		fclose(f);
		return -1;
	}
	fclose(f);
	*len = n;
	return 0;
}

/* Opens the patch file and a bzip2 reader on it starting at offset off. */
static BZFILE *open_bz(const char *path, long off, FILE **fp)
{
	int err;
	BZFILE *bz;
	if ((*fp = fopen(path, "rb")) == NULL)
		return NULL;
	if (fseek(*fp, off, SEEK_SET) != 0 ||
	    (bz = BZ2_bzReadOpen(&err, *fp, 0, 0, NULL, 0)) == NULL || err != BZ_OK) {
		fclose(*fp);
		*fp = NULL;
		return NULL;
	}
	return bz;
}

/* Reads exactly len bytes from a bzip2 stream; *end notes BZ_STREAM_END. */
static int bz_read_all(BZFILE *bz, unsigned char *buf, int64_t len, int *end)
{
	int err, n, chunk;
	while (len > 0) {
		chunk = len > (1 << 30) ? (1 << 30) : (int)len;
		n = BZ2_bzRead(&err, bz, buf, chunk);
		if ((err != BZ_OK && err != BZ_STREAM_END) || n <= 0 || *end)
			return -1;
		*end = err == BZ_STREAM_END;
		buf += n;
		len -= n;
	}
	return 0;
}

/* The stream must end here, CRC-checked, with no data left over. */
static int bz_check_end(BZFILE *bz, int end)
{
	unsigned char c;
	int err;
	return end || (BZ2_bzRead(&err, bz, &c, 1) == 0 && err == BZ_STREAM_END) ? 0 : -1;
}

static int bspatch(const char *oldpath, const char *newpath, const char *patchpath)
{
	unsigned char header[32], buf[8], *old = NULL, *new = NULL;
	int64_t oldsize, newsize, bzctrllen, bzdatalen, patchsize;
	int64_t oldpos = 0, newpos = 0, ctrl[3], i;
	FILE *pf = NULL, *cf = NULL, *df = NULL, *ef = NULL, *out;
	BZFILE *cbz = NULL, *dbz = NULL, *ebz = NULL;
	int err, ret = -1, end[3] = {0, 0, 0};

	/* Header: "BSDIFF40", ctrl bz2 length, diff bz2 length, new size. */
	if ((pf = fopen(patchpath, "rb")) == NULL)
		return -2;
	if (fread(header, 1, 32, pf) != 32 || memcmp(header, "BSDIFF40", 8) != 0 ||
	    fseek(pf, 0, SEEK_END) != 0 || (patchsize = ftell(pf)) < 0) {
		fclose(pf);
		return -3;
	}
	fclose(pf);
	bzctrllen = offtin(header + 8);
	bzdatalen = offtin(header + 16);
	newsize = offtin(header + 24);
	if (bzctrllen < 0 || bzdatalen < 0 || newsize < 0 ||
	    bzctrllen > patchsize - 32 || bzdatalen > patchsize - 32 - bzctrllen ||
	    (uint64_t)newsize >= (uint64_t)SIZE_MAX)
		return -3;

	if ((cbz = open_bz(patchpath, 32, &cf)) == NULL ||
	    (dbz = open_bz(patchpath, (long)(32 + bzctrllen), &df)) == NULL ||
	    (ebz = open_bz(patchpath, (long)(32 + bzctrllen + bzdatalen), &ef)) == NULL)
		FAIL(-4);
	if (read_file(oldpath, &old, &oldsize) != 0) FAIL(-5);
	if ((new = malloc((size_t)newsize + 1)) == NULL) FAIL(-6);

	while (newpos < newsize) {
		/* Control triple: add x diff bytes, copy y extra bytes, seek old by z. */
		for (i = 0; i < 3; i++) {
			if (bz_read_all(cbz, buf, 8, &end[0]) != 0) FAIL(-7);
			ctrl[i] = offtin(buf);
		}
		if (ctrl[0] < 0 || ctrl[0] > newsize - newpos) FAIL(-7);
		if (bz_read_all(dbz, new + newpos, ctrl[0], &end[1]) != 0) FAIL(-8);
		for (i = 0; i < ctrl[0]; i++)
			if (oldpos + i >= 0 && oldpos + i < oldsize)
				new[newpos + i] += old[oldpos + i];
		newpos += ctrl[0];
		oldpos += ctrl[0];

		if (ctrl[1] < 0 || ctrl[1] > newsize - newpos) FAIL(-7);
		if (bz_read_all(ebz, new + newpos, ctrl[1], &end[2]) != 0) FAIL(-9);
		newpos += ctrl[1];
		/* Keep oldpos far from overflow; legal patches stay inside old. */
		if (ctrl[2] > POS_LIMIT || ctrl[2] < -POS_LIMIT ||
		    oldpos + ctrl[2] > POS_LIMIT || oldpos + ctrl[2] < -POS_LIMIT)
			FAIL(-7);
		oldpos += ctrl[2];
	}
	if (bz_check_end(cbz, end[0]) || bz_check_end(dbz, end[1]) ||
	    bz_check_end(ebz, end[2])) FAIL(-11);

	if ((out = fopen(newpath, "wb")) == NULL) FAIL(-10);
	ret = fwrite(new, 1, (size_t)newsize, out) == (size_t)newsize ? 0 : -10;
	if (fclose(out) != 0)
		ret = -10;

out:
	if (cbz) BZ2_bzReadClose(&err, cbz);
	if (dbz) BZ2_bzReadClose(&err, dbz);
	if (ebz) BZ2_bzReadClose(&err, ebz);
	if (cf) fclose(cf);
	if (df) fclose(df);
	if (ef) fclose(ef);
	free(old);
	free(new);
	return ret;
}

JNIEXPORT jint JNICALL
Java_com_pritaren_galileo_hotUpdate_HotUpdate_mergePatch(JNIEnv *env, jobject thiz,
		jstring oldPath, jstring newPath, jstring patchPath)
{
	const char *o = NULL, *n = NULL, *p = NULL;
	jint ret = -1;
	(void)thiz;
	if (oldPath == NULL || newPath == NULL || patchPath == NULL)
		return -1;
	o = (*env)->GetStringUTFChars(env, oldPath, NULL);
	n = (*env)->GetStringUTFChars(env, newPath, NULL);
	p = (*env)->GetStringUTFChars(env, patchPath, NULL);
	if (o != NULL && n != NULL && p != NULL)
		ret = bspatch(o, n, p);
	if (o) (*env)->ReleaseStringUTFChars(env, oldPath, o);
	if (n) (*env)->ReleaseStringUTFChars(env, newPath, n);
	if (p) (*env)->ReleaseStringUTFChars(env, patchPath, p);
	return ret;
}
