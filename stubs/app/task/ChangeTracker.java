// Stand-in for an outside change tracker that app.task.TaskRunnable (task 0) resets: not
// initialized, every tracked state false and a sync needed. Only the members it uses.
package app.task;

public class ChangeTracker {
  public final StateTracker stateTracker = new StateTracker();
  public boolean initialized;

  public static class StateTracker {
    public boolean[] states = new boolean[0];
    public boolean needsSync;
  }
}
