/*
 * Exercises the builder d and message b only through their calls. Each setter must set its value
 * and its presence bit. A merge must take only the fields whose bit is set in the source. A copy
 * must stay independent of its builder. Building without a required field must throw aa.
 */
package com.appbrain.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.appbrain.b.aa;

import org.junit.Test;

/** AppBrain's message builder d: presence bits, merge, copy, build and clear. */
public class BuilderTest {

	private static final com.appbrain.b.d BYTES = new com.appbrain.b.d();

	@Test
	public void settersSetTheirFieldsAndPresenceBits() {
		b message = new d().a("id").a(BYTES).a(42L).a(f.INTEGRITY_ONLY).f();
		assertTrue(message.f() && message.g() && message.k() && message.m());
		assertFalse(message.i() || message.o() || message.E());
		assertEquals("id", message.d_2);
		assertSame(BYTES, message.h());
		assertEquals(42L, message.l());
		assertSame(f.INTEGRITY_ONLY, message.n());
	}

	@Test
	public void mergeCopiesOnlyThePresentFields() {
		b other = new b('\0');
		// The mask marks which of the following fields count as present. j and g_2 are assigned
		// with no bit, so the merge must ignore them: j stays "" and l() stays 5.
		other.c = 1 | 4 | 32 | 16384 | 65536;
		other.d_2 = "other";
		other.f_2 = BYTES;
		other.i = true;
		other.r = 7;
		other.t = BYTES;
		other.g_2 = 99L;
		other.j = "absent";
		b merged = new d().a(5L).a(other).f();
		// The expected mask is other's bits plus 8, so the builder's own bits survive the merge
		// alongside the copied ones.
		assertEquals(1 | 4 | 8 | 32 | 16384 | 65536, merged.c);
		assertEquals("other", merged.d_2);
		assertSame(BYTES, merged.j());
		assertTrue(merged.p());
		assertEquals(7, merged.C());
		assertSame(BYTES, merged.F());
		assertEquals(5L, merged.l());
		assertEquals("", merged.j);

		d builder = new d().a("kept");
		// Merging b.e() must return the same builder and keep the "kept" value.
		assertSame(builder, builder.a(b.e()));
		assertEquals("kept", builder.f().d_2);
	}

	@Test
	public void copyBuildAndClear() {
		d builder = new d().a("id").a(3L).a(f.INTEGRITY_ONLY);
		d copy = builder.e();
		assertNotSame(builder, copy);
		builder.a("changed");
		assertEquals("id", copy.f().d_2);
		// Changing the original after e() must not reach the copy, and c() and clone() must both
		// carry the copy's bits.
		assertEquals(1 | 8 | 16, ((b) copy.c()).c);
		assertEquals(1 | 8 | 16, ((d) copy.clone()).f().c);

		b cleared = copy.g().h().f();
		assertEquals(1, cleared.c);
		assertEquals(0L, cleared.l());
		assertSame(f.INTEGRITY_ONLY, cleared.n());

		try {
			new d().a(4L).f();
			fail("built without its required field");
		} catch (aa expected) {
		}
	}
}
