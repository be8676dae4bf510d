// Stand-in for an outside pipeline stage whose listener app.task.TaskRunnable (task 2) notifies;
// only the called members. The real library can't be had here.
package pipeline;

public interface PipelineStage {
  Listener getListener();

  interface Listener {
    void onEvent();
  }
}
