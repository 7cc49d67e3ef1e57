/*
 * Collects up to seventeen field values for a b object and records in the int a which of them were
 * explicitly set, one bit per field from 1 up to 65536. Setters and the merge method a(b) store a
 * value, set its bit and return this, so calls can be chained. j() copies every value and the set
 * bits into a new b. f() does the same but throws aa when the built b's d() is false. e() produces
 * a copy by merging j()'s result into a fresh d.
 */
package com.appbrain.g;

import com.appbrain.b.aa;
import com.appbrain.b.k;
import com.appbrain.b.s;

public final class d extends k implements e {

  /**
   * Presence bits are 1 for b_3, 2 for c, 4 for d_2, 8 for e and 16 for f_2, and then 32 through
   * 65536 for g to r in the order they are declared.
   */
  private int a;
  private Object b_3 = "";
  private long e;
  private com.appbrain.b.d c = com.appbrain.b.d.a;
  private com.appbrain.b.d d_2 = com.appbrain.b.d.a;
  private f f_2 = f.INTEGRITY_ONLY;
  private boolean g;
  private Object h = "";
  private boolean i;
  private boolean j;
  private Object k = "";
  private Object l = "";
  private Object m = "";
  private Object n = "";
  private Object o = "";
  private int p;
  private Object q = "";
  private com.appbrain.b.d r = com.appbrain.b.d.a;

  d() { }

  private b j() {
    // Every value is copied whether or not its bit is set, so unset fields pass along their
    // defaults and only the bits are filtered. Each bit maps to itself, so to_bitField0_ equals a
    // kept to bits 1 to 65536; for example a = 9 (bits 1 and 8) gives result.c = 9.
    int from_bitField0_ = a;
    int to_bitField0_ = 0;
    b result = new b('\0');
    if ((from_bitField0_ & 1) == 1) {
      to_bitField0_ |= 1;
    }
    result.d_2 = b_3;
    if ((from_bitField0_ & 2) == 2) {
      to_bitField0_ |= 2;
    }
    result.e = c;
    if ((from_bitField0_ & 4) == 4) {
      to_bitField0_ |= 4;
    }
    result.f_2 = d_2;
    if ((from_bitField0_ & 8) == 8) {
      to_bitField0_ |= 8;
    }
    result.g_2 = e;
    if ((from_bitField0_ & 16) == 16) {
      to_bitField0_ |= 16;
    }
    result.h = f_2;
    if ((from_bitField0_ & 32) == 32) {
      to_bitField0_ |= 32;
    }
    result.i = g;
    if ((from_bitField0_ & 64) == 64) {
      to_bitField0_ |= 64;
    }
    result.j = h;
    if ((from_bitField0_ & 128) == 128) {
      to_bitField0_ |= 128;
    }
    result.k = i;
    if ((from_bitField0_ & 256) == 256) {
      to_bitField0_ |= 256;
    }
    result.l = j;
    if ((from_bitField0_ & 512) == 512) {
      to_bitField0_ |= 512;
    }
    result.m = k;
    if ((from_bitField0_ & 1024) == 1024) {
      to_bitField0_ |= 1024;
    }
    result.n = l;
    if ((from_bitField0_ & 2048) == 2048) {
      to_bitField0_ |= 2048;
    }
    result.o = m;
    if ((from_bitField0_ & 4096) == 4096) {
      to_bitField0_ |= 4096;
    }
    result.p = n;
    if ((from_bitField0_ & 8192) == 8192) {
      to_bitField0_ |= 8192;
    }
    result.q = o;
    if ((from_bitField0_ & 16384) == 16384) {
      to_bitField0_ |= 16384;
    }
    result.r = p;
    if ((from_bitField0_ & 32768) == 32768) {
      to_bitField0_ |= 32768;
    }
    result.s = q;
    if ((from_bitField0_ & 65536) == 65536) {
      to_bitField0_ |= 65536;
    }
    result.t = r;
    result.c = to_bitField0_;
    return result;
  }

  @Override
  public final com.appbrain.b.b a() {
    return e();
  }

  public final d a(final long value) {
    a |= 8;
    e = value;
    return this;
  }

  /**
   * Null is rejected before the bit is touched, so a failed call leaves the builder unchanged.
   */
  public final d a(final com.appbrain.b.d value) {
    if (value == null) {
      throw new NullPointerException();
    }
    a |= 2;
    c = value;
    return this;
  }

  /**
   * Copies only the fields that other reports as present, overwriting those values here and
   * leaving the rest as they are. The first check skips the whole merge when other is the very
   * instance that b.e() returns.
   */
  public final d a(final b other) {
    if (other == b.e()) {
      return this;
    }
    if (other.f()) {
      a |= 1;
      b_3 = other.d_2;
    }
    if (other.g()) {
      // Goes through this class's overloaded setter, so the setter's own bit is set along with the
      // value.
      a(other.h());
    }
    if (other.i()) {
      // Null is checked inline because d_2 has no setter of its own in this class.
      final com.appbrain.b.d bytesOtherValue = other.j();
      if (bytesOtherValue == null) {
        throw new NullPointerException();
      }
      a |= 4;
      d_2 = bytesOtherValue;
    }
    if (other.k()) {
      a(other.l());
    }
    if (other.m()) {
      a(other.n());
    }
    if (other.o()) {
      a |= 32;
      g = other.p();
    }
    if (other.q()) {
      // Object fields such as h are read straight from other's fields rather than through an
      // accessor.
      a |= 64;
      h = other.j;
    }
    if (other.s()) {
      a |= 128;
      i = other.t();
    }
    if (other.u()) {
      a |= 256;
      j = other.v();
    }
    if (other.w()) {
      a |= 512;
      k = other.m;
    }
    if (other.x()) {
      a |= 1024;
      l = other.n;
    }
    if (other.y()) {
      a |= 2048;
      m = other.o;
    }
    if (other.z()) {
      a |= 4096;
      n = other.p;
    }
    if (other.A()) {
      a |= 8192;
      o = other.q;
    }
    if (other.B()) {
      a |= 16384;
      p = other.C();
    }
    if (other.D()) {
      a |= 32768;
      q = other.s;
    }
    if (other.E()) {
      final com.appbrain.b.d bytesOtherValue = other.F();
      if (bytesOtherValue == null) {
        throw new NullPointerException();
      }
      a |= 65536;
      r = bytesOtherValue;
    }
    return this;
  }

  public final d a(final f value) {
    if (value == null) {
      throw new NullPointerException();
    }
    a |= 16;
    f_2 = value;
    return this;
  }

  public final d a(final String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    a |= 1;
    b_3 = value;
    return this;
  }

  @Override
  public final k b() {
    return e();
  }

  @Override
  public final s c() {
    return f();
  }

  /**
   * Does not call Object.clone; it returns e(), a new d built from this one's state.
   */
  @Override
  public final Object clone() {
    return e();
  }

  /**
   * Returns true whatever fields are set.
   */
  @Override
  public final boolean d() {
    return true;
  }

  /**
   * Round-trips through j() and the merge method, so later setter calls on either builder leave
   * the other's fields unchanged.
   */
  public final d e() {
    return new d().a(j());
  }

  /**
   * Unlike j(), which never checks, this throws aa when the built result's d() returns false.
   */
  public final b f() {
    b result = j();
    if (!result.d()) {
      throw new aa();
    }
    return result;
  }

  /**
   * Clears bit 8 and puts e back to 0, the value it starts with.
   */
  public final d g() {
    a = (a & ~8);
    e = 0L;
    return this;
  }

  /**
   * Clears bit 16 and puts f_2 back to INTEGRITY_ONLY, its initial value.
   */
  public final d h() {
    a = (a & ~16);
    f_2 = f.INTEGRITY_ONLY;
    return this;
  }
}
