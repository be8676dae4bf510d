/*
 * Wraps the audio detail layout so that screens reach its toolbar, list and button through fields
 * instead of view lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadetec.books.fortyfarameenemustafa.R;

/** View binding of R.layout.audio_detail, shared by the audio and book detail screens. */
public final class AudioDetailBinding {
  public final CoordinatorLayout coordinator;
  public final MaterialToolbar toolbar;
  public final RecyclerView recyclerView;
  public final FloatingActionButton fab;

  private AudioDetailBinding(View root) {
    // The layout's root must be a CoordinatorLayout, or this cast throws.
    coordinator = (CoordinatorLayout) root;
    toolbar = root.findViewById(R.id.toolbar);
    recyclerView = root.findViewById(R.id.recycler);
    fab = root.findViewById(R.id.fab);
  }

  public static AudioDetailBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root is not attached anywhere; the caller has to put getRoot on
    // screen itself.
    return new AudioDetailBinding(inflater.inflate(R.layout.audio_detail, null, false));
  }

  public CoordinatorLayout getRoot() {
    return coordinator;
  }

  /** The list, also read as recycler. */
  public RecyclerView getRecycler() {
    return recyclerView;
  }
}
