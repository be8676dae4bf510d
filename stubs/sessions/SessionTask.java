// Stand-in for an outside session task that app.task.TaskRunnable (task 4) completes; only the
// called member. The real library can't be had here.
package sessions;

public interface SessionTask {
  void complete(Object result);
}
