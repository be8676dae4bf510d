// Stand-in for an outside subtitle style, as app.util.collectInto merges them: a set of style
// properties where inherit() takes each property this style does not set yet.
package subtitles;

import java.util.LinkedHashMap;
import java.util.Map;

public class SubtitleStyle {
  public final Map<String, String> properties = new LinkedHashMap<>();

  public SubtitleStyle inherit(SubtitleStyle ancestor) {
    if (ancestor != null) {
      for (Map.Entry<String, String> entry : ancestor.properties.entrySet()) {
        properties.putIfAbsent(entry.getKey(), entry.getValue());
      }
    }
    return this;
  }
}
