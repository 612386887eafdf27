/*
 * Page lifecycle stages, used by RxTransformers to end a request stream.
 */
package com.ralvato.cardcar.http;

public enum ActivityLifeCycleEvent {
  CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
