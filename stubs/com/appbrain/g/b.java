/*
 * Stand-in for an AppBrain SDK message class (an ad service, not rebuilt here): the message that
 * com.appbrain.g.d builds. c holds one presence bit per field, in d's order; each has-method
 * reads its bit and each get-method its field. The first field is required: a message without it
 * is not initialized.
 */
package com.appbrain.g;

public final class b implements com.appbrain.b.s {

	private static final b DEFAULT_INSTANCE = new b('\0');

	int c;
	Object d_2 = "";
	com.appbrain.b.d e = com.appbrain.b.d.a;
	com.appbrain.b.d f_2 = com.appbrain.b.d.a;
	long g_2;
	f h = f.INTEGRITY_ONLY;
	boolean i;
	Object j = "";
	boolean k;
	boolean l;
	Object m = "";
	Object n = "";
	Object o = "";
	Object p = "";
	Object q = "";
	int r;
	Object s = "";
	com.appbrain.b.d t = com.appbrain.b.d.a;

	b(char unused) {
	}

	public static b e() {
		return DEFAULT_INSTANCE;
	}

	public boolean d() {
		return f();
	}

	private boolean has(int bit) {
		return (c & bit) == bit;
	}

	public boolean f() { return has(1); }
	public boolean g() { return has(2); }
	public com.appbrain.b.d h() { return e; }
	public boolean i() { return has(4); }
	public com.appbrain.b.d j() { return f_2; }
	public boolean k() { return has(8); }
	public long l() { return g_2; }
	public boolean m() { return has(16); }
	public f n() { return h; }
	public boolean o() { return has(32); }
	public boolean p() { return i; }
	public boolean q() { return has(64); }
	public boolean s() { return has(128); }
	public boolean t() { return k; }
	public boolean u() { return has(256); }
	public boolean v() { return l; }
	public boolean w() { return has(512); }
	public boolean x() { return has(1024); }
	public boolean y() { return has(2048); }
	public boolean z() { return has(4096); }
	public boolean A() { return has(8192); }
	public boolean B() { return has(16384); }
	public int C() { return r; }
	public boolean D() { return has(32768); }
	public boolean E() { return has(65536); }
	public com.appbrain.b.d F() { return t; }
}
