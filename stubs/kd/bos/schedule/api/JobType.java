// Stand-in for the host scheduler's job types.
package kd.bos.schedule.api;

public enum JobType {
    BIZ
}
