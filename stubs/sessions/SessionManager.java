// Stand-in for an outside session manager: app.task.TaskRunnable (task 3) releases one of its
// session references once and drops it from the manager's list. Only the members it uses.
package sessions;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
  public final List<SessionReference> references = new ArrayList<>();

  public interface Session {
    void release(Object dispatcher);
  }

  public static class SessionReference {
    public SessionManager outer;
    public Session session;
    public Object dispatcher;
    public boolean released;
  }
}
