/*
 * Stand-in for an AppBrain SDK message class (an ad service, not rebuilt here): thrown when a
 * message is built before it is initialized.
 */
package com.appbrain.b;

public class aa extends RuntimeException {
}
