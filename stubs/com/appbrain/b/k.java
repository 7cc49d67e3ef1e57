/*
 * Stand-in for an AppBrain SDK message class (an ad service, not rebuilt here): the base of the
 * message builders, copied by b() as well.
 */
package com.appbrain.b;

public abstract class k implements b {

	public abstract k b();
}
