/*
 * Stand-in for an AppBrain SDK message class (an ad service, not rebuilt here): a bytes value;
 * a is the empty one.
 */
package com.appbrain.b;

public final class d {

	public static final d a = new d();
}
