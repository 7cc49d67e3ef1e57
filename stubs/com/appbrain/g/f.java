/*
 * Stand-in for an AppBrain SDK message class (an ad service, not rebuilt here): a message's enum
 * field.
 */
package com.appbrain.g;

public enum f {
	INTEGRITY_ONLY
}
