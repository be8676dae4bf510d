// Stand-in for an outside player component that app.task.TaskRunnable (task 1) updates; only the
// called member. The real library can't be had here.
package player;

public interface PlayerComponent {
  void update();
}
