/*
 * Stand-in for an AppBrain SDK message class (an ad service, not rebuilt here): a message
 * builder that copies itself, builds its message and tells whether it is initialized.
 */
package com.appbrain.b;

public interface b {

	b a();

	s c();

	boolean d();
}
