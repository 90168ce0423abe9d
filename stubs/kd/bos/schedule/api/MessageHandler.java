// Stand-in for the host scheduler's task message handler (a type only; tasks here give none).
package kd.bos.schedule.api;

public interface MessageHandler {
}
