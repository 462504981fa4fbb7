/*
 * Declares one method that takes a ScheduleReceiver to have its dependencies injected.
 */
package com.lannera.aitrainer.core.scheduler;

public interface ScheduleReceiver_GeneratedInjector {
  void injectScheduleReceiver(ScheduleReceiver scheduleReceiver);
}
