/*
 * Stand-in for an AppBrain SDK message class (an ad service, not rebuilt here): a built message.
 */
package com.appbrain.b;

public interface s {
}
