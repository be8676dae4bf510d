// Stand-in for an outside video renderer whose surface app.task.TaskRunnable (task 11) releases
// after telling its listeners. Only the members it uses.
package video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class SurfaceRenderer {
  public final List<Listener> listeners = new ArrayList<>();
  public SurfaceTexture surfaceTexture;
  public Surface surface;

  public interface Listener {
    void onSurfaceReleased(Surface surface);
  }
}
